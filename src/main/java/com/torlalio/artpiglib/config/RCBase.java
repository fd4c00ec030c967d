/*
 * Fills the library's resource ids and package name during class initialization by reading
 * same-named public fields of the app's RC class through ConfigLoader. appPackageName starts as
 * this class's own package name and is read last, after all ids, so RC can replace it;
 * CommonAppInfoBase uses it as its default GCM topic. Every id is read with getInt, so a field
 * that is not a Number gives 0, the same as an absent field.
 */
package com.torlalio.artpiglib.config;

/**
 * Resource ids are copied from public int fields of com.torlalio.artpiglib.RC. Ids with no
 * matching field stay 0.
 */
public class RCBase {

    public static String appPackageName;

    public static int string_cocosQuitTitle;
    public static int string_cocosQuitMessage;
    public static int string_no;
    public static int string_yes;
    public static int string_ok;
    public static int string_cocosPriceInformationTitle;
    public static int string_cocosPriceInformationMessage;
    public static int string_installDialogMassage;

    public static int drawable_launch_screen_4x3;
    public static int drawable_launch_screen_16x9;
    public static int drawable_launch_screen_5x3;

    public static int drawable_appicon;

    /* static Initializer */
    static {

        // default values
        appPackageName = RCBase.class.getPackage().getName();

        // If RC cannot be loaded or instantiated, every id stays 0 and appPackageName keeps this
        // package's name.
        try {
            ConfigLoader conf = new ConfigLoader(
                    "com.torlalio.artpiglib.RC");

            if (conf.loadValueForKey("string_cocosQuitTitle")) {
                // intValue narrows a numeric value, so a long field keeps only its low 32 bits.
                string_cocosQuitTitle = conf.getInt();
            }
            if (conf.loadValueForKey("string_cocosQuitMessage")) {
                string_cocosQuitMessage = conf.getInt();
            }

            if (conf.loadValueForKey("string_no")) {
                string_no = conf.getInt();
            }
            if (conf.loadValueForKey("string_yes")) {
                string_yes = conf.getInt();
            }
            if (conf.loadValueForKey("string_ok")) {
                string_ok = conf.getInt();
            }
            if (conf.loadValueForKey("string_cocosPriceInformationTitle")) {
                string_cocosPriceInformationTitle = conf.getInt();
            }
            if (conf.loadValueForKey("string_cocosPriceInformationMessage")) {
                string_cocosPriceInformationMessage = conf.getInt();
            }
            if (conf.loadValueForKey("string_installDialogMassage")) {
                string_installDialogMassage = conf.getInt();
            }

            if (conf.loadValueForKey("drawable_launch_screen_4x3")) {
                drawable_launch_screen_4x3 = conf.getInt();
            }
            if (conf.loadValueForKey("drawable_launch_screen_16x9")) {
                drawable_launch_screen_16x9 = conf.getInt();
            }
            if (conf.loadValueForKey("drawable_launch_screen_5x3")) {
                drawable_launch_screen_5x3 = conf.getInt();
            }

            if (conf.loadValueForKey("drawable_appicon")) {
                drawable_appicon = conf.getInt();
            }

            if (conf.loadValueForKey("appPackageName")) {
                // A present RC field holding null throws in getString; the catch then keeps the
                // default name.
                appPackageName = conf.getString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
