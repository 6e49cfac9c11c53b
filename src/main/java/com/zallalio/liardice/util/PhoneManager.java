/*
 * Reports whether a package is installed by asking PackageManager for its info, and returns false
 * when the name is not found.
 */
package com.zallalio.liardice.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PhoneManager {
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
