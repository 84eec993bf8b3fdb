/*
 * Resolves a distribution channel id and keeps a device id across several storage layers,
 * alongside small device and permission queries. getChannelId tries the static channel field, then
 * an APK entry whose name contains "cbetchannel", then ChannelReader, and finally "10000". The
 * device id lives in the static fingerprint field, in default SharedPreferences under "zhiwen",
 * and in an LMCID.OS file in three external storage folders. getFingerprint reads those layers in
 * that order and copies a file value back into preferences, while saveFingerprint and
 * clearFingerprint write or erase every layer.
 */
package com.dalnetro.app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import apk.channel.meta.reader.ChannelReader;

import com.dalnetro.app.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils{

    /**
     * When non-empty, getChannelId returns this instead of scanning the APK; nothing in this class
     * assigns it.
     */
    public static  String channel="";
    /**
     * In-memory cache of the device id, where empty means not loaded yet; getFingerprint and
     * saveFingerprint fill it and clearFingerprint empties it.
     */
    public static  String fingerprint = "";

    /**
     * 检测是否有运行时权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // From API 23, Context.checkSelfPermission is called by reflection, and any exception in
        // the lookup or call falls through to the final false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {
                //检测是否有此权限
                Object obj = Class.forName("android.content.Context")
                        .getMethod("checkSelfPermission", String.class)
                        .invoke(context, permission);
                int result = ((Integer) obj).intValue();
                if (result == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
            }
        } else {
            // Below API 23, permissions are granted at install time, so PackageManager is asked
            // about this package directly.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the installed APK as a zip and uses only the first entry whose name contains
     * "cbetchannel".
     */
    public static String readChannelFromApk(Context context) {
        String channelEntry = "";
        String apkPath = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while(entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if(name.contains("cbetchannel")) {
                    channelEntry = name;
                    break;
                }
            }
        } catch (IOException e) {
            // The loop breaks right after a match, so an exception can only happen before one is
            // found, and the method then returns "".
            e.printStackTrace();
        } finally {
            // Closed in finally so the zip is released whether the scan matched, finished or
            // failed.
            if(zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // 渠道号为条目名中第一个"_"之后的部分
        String[] parts = channelEntry.split("_");
        // Example: "META-INF/cbetchannel_2031" splits into a 20-char first part, so substring(21)
        // gives "2031", and "a_b_c" gives "b_c". No match ("") or a name with nothing after its
        // last underscore gives fewer than two parts and returns "".
        return parts != null && parts.length >= 2?channelEntry.substring(parts[0].length() + 1):"";
    }

    public static String getChannelId(Context context) {
        String channelId;
        if (TextUtils.isEmpty(channel)) {
            channelId = readChannelFromApk(context);
        } else {
            channelId = channel;
        }
        // TextUtils.isEmpty also covers a null from ChannelReader.
        if (TextUtils.isEmpty(channelId)) {
            channelId = readChannelWithReader(context);
        }
        if (TextUtils.isEmpty(channelId)) {
            channelId = "10000";
        }
        // Every resolution is logged at error level, whichever source supplied the id.
        LogUtils.logError("channelId",channelId);
        return channelId;
    }

    public static String readChannelWithReader(Context context) {
        return ChannelReader.getChannel(context);
    }

    /**
     * 获取设备指纹
     */
    public static String getFingerprint(Context c) {

        // Storage is read only while the cache is empty. A result of "" stays empty, so the next
        // call searches all layers again.
        if (TextUtils.isEmpty(fingerprint)) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
            fingerprint = settings.getString("zhiwen", "");
            // Files are searched only when preferences hold nothing and external storage is
            // mounted for writing.
            if(TextUtils.isEmpty(fingerprint) && Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String[] OS_DIRS = {Environment.getExternalStorageDirectory() + File.separator + StoragePaths.rootDir + File.separator + "LMCID.OS"
                        , Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "LMCID.OS"
                        , Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "LMCID.OS"};
                // Folders are tried in this order, and the first file with non-blank content wins.
                for (int i = 0; i < OS_DIRS.length; i++) {
                    File file = new File(OS_DIRS[i]);
                    if (file.exists()) {
                        fingerprint = readIdFile(file);
                    }
                    if (!TextUtils.isEmpty(fingerprint)) {
                        break;
                    }
                }
                // Writing a found file value back means later cold starts find it in preferences;
                // commit writes synchronously.
                if(!TextUtils.isEmpty(fingerprint)){
                    SharedPreferences.Editor e = settings.edit();
                    e.putString("zhiwen", fingerprint);
                    e.commit();
                }



            }
        }
        return fingerprint;

    }

    /**
     * 判断app是否可调试的
     */
    public static boolean isDebuggable(Context context) {
        // A null ApplicationInfo is reported as not debuggable.
        if (context.getApplicationInfo() == null) {
            return false;
        }
        int flag = context.getApplicationInfo().flags;
        return (flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {

        try {
            // Example: brand "acme" and model "X1" give "acme_X1".
            return Build.BRAND + "_" + Build.MODEL;
        } catch (Exception e) {

        }
        return "";

    }


    /**
     * 写ID文件
     *
     * @param path
     * @param id
     */
    private static void writeIdFile(String path, String id) {
        // Takes a directory, creates it if needed, and writes LMCID.OS inside it, so the paths
        // line up with what getFingerprint reads.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The old file is deleted first so the new id fully replaces it.
        File file = new File(path + File.separator + "LMCID.OS");
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream outstream = null;
        try {
            outstream = new FileOutputStream(file);
            // The id is stored as bytes in the platform default charset; any failure is only
            // logged.
            outstream.write(id.getBytes());
            outstream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读ID文件
     *
     * @param file
     */
    private static String readIdFile(File file) {
        // Returns "" on any read failure. Because of trim, a file of only whitespace counts as
        // empty to getFingerprint.
        String id = "";

        FileInputStream instream = null;
        try {
            instream = new FileInputStream(file);
            byte[] bytes = new byte[instream.available()];
            instream.read(bytes);
            id = new String(bytes).trim();
            instream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * 获取设备操作系统版本号
     */
    public static String getOsVersion() {

        try {
            return Build.VERSION.RELEASE;
        } catch (Exception e) {

        }
        return "";

    }

    /**
     * Writes the id to the memory cache, preferences and the files, so getFingerprint returns it
     * at once.
     */
    public static void saveFingerprint(Context c, String id) {
        fingerprint = id;
        /** 保存到preferences */
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = settings.edit();
        e.putString("zhiwen", id);
        e.commit();

        /** 保存到sd卡 */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // These are the parent folders of the files that getFingerprint and clearFingerprint
            // use, so the three lists must stay in step.
            String[] OS_DIRS = new String[]{Environment.getExternalStorageDirectory() + File.separator + StoragePaths.rootDir
                    , Environment.getExternalStorageDirectory() + File.separator + "DCIM"
                    , Environment.getExternalStorageDirectory() + File.separator + "Android"};
            for (int i = 0; i < OS_DIRS.length; i++) {
                writeIdFile(OS_DIRS[i], id);
            }
        }

    }

    /**
     * 清除指纹
     *
     * @param c
     */
    public static void clearFingerprint(Context c) {
        // Writes "" under "zhiwen" instead of removing the key, which getFingerprint treats the
        // same as missing.
        fingerprint = "";
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = settings.edit();
        e.putString("zhiwen", fingerprint);
        e.commit();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Only files are deleted; the folders that writeIdFile created stay.
            String[] OS_DIRS = {Environment.getExternalStorageDirectory() + File.separator + StoragePaths.rootDir + File.separator + "LMCID.OS"
                    , Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "LMCID.OS"
                    , Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "LMCID.OS"};
            for (int i = 0; i < OS_DIRS.length; i++) {
                File file = new File(OS_DIRS[i]);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
