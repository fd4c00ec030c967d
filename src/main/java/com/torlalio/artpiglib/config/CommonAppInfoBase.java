/*
 * Builds the app's global settings once, when the class is first initialized. The static block
 * gives every field a default, then a ConfigLoader reads each key from a public field of the app's
 * CommonAppInfo class and replaces the default only when that field exists. Keys are read one by
 * one inside a single try block, so an exception on any key leaves that key and every later key at
 * its default.
 */
package com.torlalio.artpiglib.config;

import com.torlalio.artpiglib.ArtPigCocosActivity;
import com.torlalio.artpiglib.LogoActivity;

/**
 * Defaults are set first. Each key found as a public field of
 * com.torlalio.artpiglib.CommonAppInfo then overrides its default.
 */
public class CommonAppInfoBase {
    public static String BASE64_PUBLIC_KEY;
    public static String ARTPIG_PROJECT_ID;
    public static String WRITABLE_DIRECTORY;
    public static boolean DISPLAY_LAUNCH_SCREEN;
    public static boolean LAUNCH_SCREEN_LANDSCAPE;
    public static float LAUNCH_SCREEN_TIME;
    public static boolean SHOW_QUIT_DIALOG;

    public static Class<?> MAIN_ACTIVITY;
    public static Class<?> LAUNCH_ACTIVITY;

    public static String JNI_LIBRARY_NAME;

    /** GCM Sender ID */
    public static String GCM_SENDER_ID;
    /** RegistGCM on start */
    public static boolean REGIST_GCM_ONSTART;

    public static String[] GCM_TOPICS;

    public static boolean ADMOB_TEST_MODE;

    /* static Initializer */
    static {
        // default values
        BASE64_PUBLIC_KEY = "";
        ARTPIG_PROJECT_ID = "";

        WRITABLE_DIRECTORY = "ArtPig";

        DISPLAY_LAUNCH_SCREEN = true;
        LAUNCH_SCREEN_LANDSCAPE = false;
        LAUNCH_SCREEN_TIME = 2.0f;

        SHOW_QUIT_DIALOG = false;

        MAIN_ACTIVITY = ArtPigCocosActivity.class;
        LAUNCH_ACTIVITY = LogoActivity.class;

        JNI_LIBRARY_NAME = "game";

        GCM_SENDER_ID = "";
        REGIST_GCM_ONSTART = false;

        // Reading RCBase here initializes RCBase first, so the single default topic is its
        // appPackageName after RC's own override.
        GCM_TOPICS = new String[] { RCBase.appPackageName };

        ADMOB_TEST_MODE = true;

        try {
            // If CommonAppInfo is missing or has no usable no-arg constructor, this throws and
            // every field keeps its default.
            ConfigLoader conf = new ConfigLoader(
                    "com.torlalio.artpiglib.CommonAppInfo");

            if (conf.loadValueForKey("BASE64_PUBLIC_KEY")) {
                // getString calls toString, so a present field holding null throws here and ends
                // loading.
                BASE64_PUBLIC_KEY = conf.getString();
            }

            if (conf.loadValueForKey("GCM_SENDER_ID")) {
                GCM_SENDER_ID = conf.getString();
            }

            if (conf.loadValueForKey("REGIST_GCM_ONSTART")) {
                // getBoolean yields false for a value that is not a Boolean, so a field of the
                // wrong type turns the flag off instead of keeping its default.
                REGIST_GCM_ONSTART = conf.getBoolean();
            }

            if (conf.loadValueForKey("ARTPIG_PROJECT_ID")) {
                ARTPIG_PROJECT_ID = conf.getString();
            }

            if (conf.loadValueForKey("WRITABLE_DIRECTORY")) {
                WRITABLE_DIRECTORY = conf.getString();
            }

            if (conf.loadValueForKey("DISPLAY_LAUNCH_SCREEN")) {
                DISPLAY_LAUNCH_SCREEN = conf.getBoolean();
            }

            if (conf.loadValueForKey("LAUNCH_SCREEN_LANDSCAPE")) {
                LAUNCH_SCREEN_LANDSCAPE = conf.getBoolean();
            }

            if (conf.loadValueForKey("LAUNCH_SCREEN_TIME")) {
                LAUNCH_SCREEN_TIME = conf.getFloat();
            }

            if (conf.loadValueForKey("SHOW_QUIT_DIALOG")) {
                SHOW_QUIT_DIALOG = conf.getBoolean();
            }

            if (conf.loadValueForKey("MAIN_ACTIVITY")) {
                // A value that is not a Class throws ClassCastException, which leaves
                // LAUNCH_ACTIVITY and the keys after it at their defaults.
                MAIN_ACTIVITY = (Class<?>) conf.getObject();
            }

            if (conf.loadValueForKey("LAUNCH_ACTIVITY")) {
                LAUNCH_ACTIVITY = (Class<?>) conf.getObject();
            }

            if (conf.loadValueForKey("JNI_LIBRARY_NAME")) {
                JNI_LIBRARY_NAME = conf.getString();
            }

            if (conf.loadValueForKey("GCM_TOPICS")) {
                GCM_TOPICS = (String[]) conf.getObject();
            }

            if (conf.loadValueForKey("ADMOB_TEST_MODE")) {
                ADMOB_TEST_MODE = conf.getBoolean();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
