/*
 * Exposes the app's generated string and drawable resource IDs, and its package name, as public
 * instance fields read from the app's R class.
 */
package com.torlalio.artpiglib;

import com.velvevio.hospital.R;

public class RC {
    public int string_cocosQuitTitle            = R.string.cocosQuitTitle;
    public int string_cocosQuitMessage          = R.string.cocosQuitMessage;
    public int string_no                        = R.string.no;
    public int string_yes                       = R.string.yes;
    public int string_ok                        = R.string.ok;
    public int string_cocosPriceInformationTitle = R.string.cocosPriceInformationTitle;
    public int string_cocosPriceInformationMessage = R.string.cocosPriceInformationMessage;
    public int string_installDialogMassage      = R.string.installDialogMassage;
    
    public int drawable_launch_screen_4x3       = R.drawable.launch_screen_4x3;
    public int drawable_launch_screen_16x9      = R.drawable.launch_screen_16x9;
    public int drawable_launch_screen_5x3       = R.drawable.launch_screen_5x3;
    
    /**
     * Taken from the package of the R class, here com.velvevio.hospital, not from a running
     * context.
     */
    public String appPackageName                = R.class.getPackage().getName();
}
