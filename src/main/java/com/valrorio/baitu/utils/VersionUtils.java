/*
 * Reads this app's own version code and version name from the package manager; each getter returns
 * "unknown" if the package lookup fails.
 */
package com.valrorio.baitu.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {

    /**
     * 获取版本号
     */
    public static String getVersionCode(Context ctx) {
        String sysVersion=null;

        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            // versionCode is an int, so it comes back as its decimal string.
            sysVersion = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {

            sysVersion="unknown";
        }
        return sysVersion;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context ctx) {
        String sysVersion=null;

        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            // String.valueOf turns a null versionName into the text "null" instead of returning
            // null.
            sysVersion = String.valueOf(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {

            sysVersion="unknown";
        }
        return sysVersion;
    }

}
