/*
 * Holds two public string constants and no other members.
 */
package com.torlalio.artpiglib.gcm;

public class QuickstartPreferences {

	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
