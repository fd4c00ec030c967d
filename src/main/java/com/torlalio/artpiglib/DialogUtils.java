/*
 * Builds an AlertDialog.Builder whose title and message are centred white TextViews filled from
 * string resource ids; the caller adds buttons and shows it.
 */
package com.torlalio.artpiglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class DialogUtils
{
	public static AlertDialog.Builder CreateCenterAlignmentTextDialog(Activity activity, int titleID, int messageID)
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
		//then we will set a custom title
		TextView t = new TextView(activity);
		t.setText(titleID);
		t.setPadding(10, 15, 10, 15);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(Color.WHITE);
		// setTextSize(float) counts in scaled pixels, so the title is 20sp against the message's
		// 16sp, while the padding values are raw pixels.
		t.setTextSize(20);
		alt_bld.setCustomTitle(t);
		//then we will set a custom message
		TextView tMessage = new TextView(activity);
		tMessage.setText(messageID);
		tMessage.setPadding(10, 10, 10, 20);
		tMessage.setGravity(Gravity.CENTER);
		tMessage.setTextColor(Color.WHITE);
		tMessage.setTextSize(16);
		alt_bld.setView(tMessage);
		return alt_bld;
	}
}
