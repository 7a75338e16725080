/*
 * Static helpers for an SDK embedded in a host app: package and meta-data lookups, string
 * preferences in the private "SDKUSER" store, detection of one fixed store package, an MD5-hashed
 * Wi-Fi MAC device id, locale strings, and two append-only log files. createTimesFile appends a
 * startup line to storemvr_startups.txt. createClosesTimesFile takes the session key from that
 * file's last line to write a matching close line, so a startup must be recorded before its close.
 * Each pass rereads its whole file, joins the lines with commas and hands the result to NetUtil,
 * and recycleLogs deletes both files to start over.
 */
package com.pellaza.storesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;

import com.pellaza.storesdk.interfaces.ISubmitAppCloseCallback;
import com.pellaza.storesdk.interfaces.ISubmitAppStartupCallback;
import com.pellaza.storesdk.net.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StoreUtils {


    /**
     * Get the launch activity declared in the calling activity's "sdk.LAUNCH_ACTIVITY" meta-data
     */
    public static String getLaunchActivity(Activity activity) {
        // Stays "" when the activity has no meta-data, lacks the key, or cannot be found.
        String launchActivity = "";

        try {
            ActivityInfo ai = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

            Bundle bundle = ai.metaData;

            if (bundle != null) {
                if (bundle.containsKey("sdk.LAUNCH_ACTIVITY")) {
                    launchActivity = bundle.getString("sdk.LAUNCH_ACTIVITY");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return launchActivity;
    }


    /**
     * Get the app's package name
     */
    public static String getAppPackageName(Context context) {

        // The empty default is returned, without any log, when the lookup throws.
        String appPackage="";
        try{
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo;

            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            appPackage = packageInfo.packageName;
        }catch (PackageManager.NameNotFoundException e) {
        }

        return appPackage;

    }

    public static void setPreferences(Context ctx, String pref, String value) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("SDKUSER", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(pref, value);

        // commit writes synchronously, so a getPreferences call right afterwards sees the new
        // value.
        editor.commit();
    }

    public static String getPreferences(Context ctx, String pref) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("SDKUSER", Context.MODE_PRIVATE);

        // Missing keys read as "", so a stored empty string cannot be told apart from an absent
        // key.
        return sharedPref.getString(pref, "");
    }

    public static Intent isInstalledApp(Context ctx) {
        PackageManager pm = ctx.getPackageManager();

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // Scans every installed app with a case-insensitive match. It returns the store's launch
        // intent, which can itself be null if the store has no launcher entry, or null when the
        // package is absent.
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase("com.idcappstore.app")) {
                Intent intent = pm.getLaunchIntentForPackage("com.idcappstore.app");
                return intent;
            }
        }

        return null;
    }

    public static boolean isStoreInstalled(Context ctx){
        boolean installed = true;

        try {
            ctx.getPackageManager().getApplicationInfo("com.idcappstore.app", 0);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public static String getUIDfromDevice(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wInfo = wifiManager.getConnectionInfo();

        String uid = wInfo.getMacAddress();

        // If MD5 is unavailable, the raw MAC is returned with its colons stripped instead of being
        // hashed.
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            if (uid.contains(":"))
                uid = uid.replace(":","");

            return uid;
        }

        md.update(uid.getBytes());

        byte[] md5 = md.digest();

        StringBuffer hexString = new StringBuffer();
        for (int i=0; i<md5.length; i++) {
            // The 0xFF mask stops sign extension: byte -1 would give "ffffffff", but masked it is
            // 255, giving "ff". Byte 10 gives "a", which is padded below to "0a", so the result is
            // always 32 hex digits.
            String h = Integer.toHexString(0xFF & md5[i]);
            while (h.length() < 2)
                h = "0" + h;
            hexString.append(h);
        }

        uid = hexString.toString();

        return uid;

    }

    public static String getLocale() {
        String locale = Locale.getDefault().getLanguage();

        // For an English default locale this returns "&_locale=en"; the leading ampersand suits
        // appending to a URL that already has parameters.
        return "&_locale=" + locale;
    }

    public static String getLocaleSimple() {
        String locale = Locale.getDefault().getLanguage();

        return locale;
    }

    public static void recycleLogs(Context ctx) {
        File dir = ctx.getFilesDir();
        // Both files live in internal storage, and deleting them means the next startup begins a
        // fresh list.
        File delFileStartups = new File(dir, "storemvr_startups.txt");

        if(delFileStartups.exists()) {
            delFileStartups.delete();
        }

        File delFileCloses = new File(dir, "storemvr_closes.txt");

        if(delFileCloses.exists()) {
            delFileCloses.delete();
        }
    }

    public static void createTimesFile(Context context, ISubmitAppStartupCallback cb, String startTime) {
        String state = Environment.getExternalStorageState();

        // Nothing is logged or sent unless external storage is mounted, even though the files are
        // written to internal storage.
        if (!state.equals(Environment.MEDIA_MOUNTED))
            return;

        String pattern = "MM-dd-yyyy-HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        String fecha = sdf.format(new Date());

        String uid = StoreUtils.getUIDfromDevice(context);
        String appId = StoreUtils.getAppPackageName(context);

        String timeLines = "";

        try{

            FileOutputStream fosfile = context.openFileOutput("storemvr_startups.txt", Context.MODE_APPEND);

            // Each line is one JSON member "uid-package-MM-dd-yyyy-HH:mm:ss":"startTime", so the
            // key differs per device, app and second.
            String line = "\""+uid+"-"+appId+"-"+fecha+"\":\""+startTime+"\"" + "\n";
            fosfile.write(line.getBytes());

            fosfile.close();

        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            FileInputStream fisfile= context.openFileInput("storemvr_startups.txt");

            int c;

            // Reads byte by byte and casts each byte to a char, so only single-byte characters
            // come back intact.
            while( (c = fisfile.read()) != -1){
                timeLines = timeLines + Character.toString((char)c);
            }

            fisfile.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        String jsonString = "";
        // Joining the lines "a":"1" and "b":"2" gives "a":"1","b":"2", which are JSON members
        // without braces.
        String[] timeLinesArray = timeLines.split("\n");

        for (int i = 0; i < timeLinesArray.length; i++) {

            jsonString += timeLinesArray[i] + ",";
        }

        String auxString;
        // Drops the trailing comma. An empty or unreadable file splits to [""], which becomes ","
        // and then "", so the substring end never goes negative.
        auxString = jsonString.substring(0, jsonString.length() - 1);

        NetUtil.submitAppStartup(context, cb, StoreUtils.getAppPackageName(context), auxString);

    }

    public static void createClosesTimesFile(Context context, ISubmitAppCloseCallback cb, String closeTime) {
        String state = Environment.getExternalStorageState();

        if (!state.equals(Environment.MEDIA_MOUNTED))
            return;

        String timeLinesStart = "";

        try{
            FileInputStream fisfilestartups= context.openFileInput("storemvr_startups.txt");

            int c;

            while( (c = fisfilestartups.read()) != -1){
                timeLinesStart = timeLinesStart + Character.toString((char)c);
            }

            fisfilestartups.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        String lastSessionString = "";
        // split drops trailing empty strings, so the file's final newline does not leave an empty
        // last element.
        String[] timeLinesArray = timeLinesStart.split("\n");

        // For a last line "k":"5", the split on quote-colon below leaves "k, and the added quote
        // restores "k". With no startups file the line is empty, and the key becomes a lone quote.
        lastSessionString = timeLinesArray[timeLinesArray.length - 1];

        // keep only the session key of the last startup line
        lastSessionString = lastSessionString.split("\":")[0] + "\"";

        try{
            FileOutputStream fosfiles = context.openFileOutput("storemvr_closes.txt", Context.MODE_APPEND);

            // The close line reuses the startup key, as in "k":"closeTime", pairing this close
            // with the latest startup.
            String line = lastSessionString + ":\"" + closeTime+"\"" + "\n";
            fosfiles.write(line.getBytes());

            fosfiles.close();

        }catch (Exception ex){
            ex.printStackTrace();
        }

        String timeLines = "";
        try{
            FileInputStream fisfiles= context.openFileInput("storemvr_closes.txt");

            int c;

            while( (c = fisfiles.read()) != -1){
                timeLines = timeLines + Character.toString((char)c);
            }

            fisfiles.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        String jsonString = "";
        String[] timeLinesArrayOutput = timeLines.split("\n");

        for (int i = 0; i < timeLinesArrayOutput.length; i++) {

            jsonString += timeLinesArrayOutput[i] + ",";
        }

        String auxString;
        // Same comma join as in createTimesFile, covering every close line recorded since the last
        // recycleLogs.
        auxString = jsonString.substring(0, jsonString.length() - 1);

        NetUtil.submitAppClose(context, cb, StoreUtils.getAppPackageName(context), auxString);

    }

    /**
     * Check for a network connection
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

            // All three checks must pass at once: connected, connected-or-connecting and
            // available. A null manager or no active network returns false.
            if (netInfo != null && netInfo.isConnected()
                    && netInfo.isConnectedOrConnecting()
                    && netInfo.isAvailable()) {
                return true;
            }
        }

        return false;
    }

}
