/*
 * Holds the app's shared static configuration and state: manifest values copied in by
 * AdApplication.onCreate, init flags that gate repeated SDK setup, and consent and
 * permission-notice flags. Those two flags are kept as small files in the app's private storage.
 * The file helpers go through AdApplication.myAdAPP, and the application-id, name and version
 * getters go through MainActivity.myMainActivity, so each works only once that instance exists.
 * The getters read lazily and cache their results in the static fields.
 */
package demo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Params {
    public static boolean userAgreed = false;
    public static boolean userLogined = false;
    public static boolean UmengInited = false;
    public static boolean adSdkInited = false;
    /**
     * In seconds: sdkInit multiplies it by 1000 for the first-launch ad SDK delay, and a value of
     * 0 or less turns the delay off.
     */
    public static int adSdkFirstInitDelayed = 10;
    public static String umengKey;
    public static String umengChannel;

    /**
     * Both keys are also the file names that setKeyLong and getKeyLong use.
     */
    public static String userAgreedKey="userAgreed";
    public static String permissionShowKey="permissionShowKey";
    public static String TAG="GameLog";
    public static String APP_KEY="";
    public static String APP_ID="";
    public static String AD_APPID="";
    public static String strBeianNumber;
    /**
     * Stays -1 until AdApplication.onCreate sets it to 1 or 2 from the screenMode metadata.
     */
    public static int direction = -1;

    public static long interstitialAdSeconds = 60;
    public static long videoLoadSeconds = 30;

    public static String splashId;
    public static boolean splashShowed = false;
    public static boolean platFormSdkInited = false;
    /**
     * 0 and null mean the version values are not read yet, and getVersionCode and getVersionName
     * fill both together.
     */
    public static int versionCode =0;
    public static String versionName =null;
    public static String applicationId =null;
    public static String appName =null;
    /**
     * Read-once flags: after the first file read the cached value is returned even if the file
     * changes. Writes must therefore go through the setters, which update the cache as well.
     */
    static private boolean userAgreeKeyReaded = false;
    static private boolean permissionShowReaded = false;

    public static boolean firstLaunch =true;
    public static boolean showTipsFirstLaunch =false;
    static private boolean permissionShow =false;
    public static String validVer = "";
    //is Activity created
    public static boolean mainActivityCreated=false;

    public static boolean getUserAgreed() {

        // A missing or unparsable file gives -1 and so false; only a stored value above 0 counts
        // as consent.
        if(!userAgreeKeyReaded) {
            Params.userAgreed = Params.getKeyLong(Params.userAgreedKey) > 0;
            userAgreeKeyReaded=true;
        }
        return Params.userAgreed;
    }

    /**
     * Writes 1 to the file and updates the cache. A first getUserAgreed after this reads the file
     * and also gets true.
     */
    public static boolean setUserAgreed() {
        Params.setKeyLong(Params.userAgreedKey,1);
        Params.userAgreed = true;
        return true;
    }

    public static boolean getPermissionShow() {

        if(!permissionShowReaded) {
            Params.permissionShow = Params.getKeyLong(Params.permissionShowKey) > 0;
            permissionShowReaded=true;
        }

        return Params.permissionShow;
    }

    public static boolean setPermissionShow() {
        Params.setKeyLong(Params.permissionShowKey, 1);
        Params.permissionShow = true;
        return true;
    }

    /**
     * MODE_PRIVATE replaces the whole file, so each key holds a single decimal number, such as 1
     * or a millisecond timestamp. Write errors are only printed, and AdApplication.myAdAPP must
     * already be set.
     */
    public static void setKeyLong(String key,long longVal) {
        try {
            FileOutputStream fileOutputStream = AdApplication.myAdAPP.openFileOutput(key, Context.MODE_PRIVATE);
            fileOutputStream.write(String.valueOf(longVal).getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file in 1024-byte chunks and parses the text as a long. A missing file, bad text
     * or a null myAdAPP all end in the catch and give -1.
     */
    public static long getKeyLong(String key) {
        try {
            FileInputStream fileInputStream = AdApplication.myAdAPP.openFileInput(key);
            byte[] data = new byte[1024];
            StringBuilder stringBuilder = new StringBuilder();
            int size=0;
            while ((size = fileInputStream.read(data)) != -1) {
                stringBuilder.append(new String(data, 0, size));
            }
            fileInputStream.close();
            return Long.parseLong(stringBuilder.toString());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads the metadata of MainActivity's own activity entry, so MainActivity.myMainActivity must
     * be set, and the same read fills appName. A null result is not cached, so a missing key is
     * looked up again on every call.
     */
    public static String getApplicationId() {
        if (Params.applicationId != null) {
            Log.d(Params.TAG, "Application_Id:" + Params.applicationId);
            return Params.applicationId;
        }

        try {
            PackageManager packageManager = MainActivity.myMainActivity.getPackageManager();
            ActivityInfo ai = packageManager.getActivityInfo(MainActivity.myMainActivity.getComponentName(), PackageManager.GET_META_DATA);
            Params.applicationId = ai.metaData.getString("Application_Id");
            Params.appName = ai.metaData.getString("appname");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(Params.TAG, "Application_Id:" + Params.applicationId);
        return Params.applicationId;
    }

    /**
     * Works like getApplicationId, with appName as the cached value; one read fills both fields.
     */
    public static String getAppName() {

        if (Params.appName != null) {
            Log.d(Params.TAG, "AppName:" + Params.appName);
            return Params.appName;
        }

        try {
            PackageManager packageManager = MainActivity.myMainActivity.getPackageManager();
            ActivityInfo ai = packageManager.getActivityInfo(MainActivity.myMainActivity.getComponentName(), PackageManager.GET_META_DATA);
            Params.appName = ai.metaData.getString("appname");
            Params.applicationId = ai.metaData.getString("Application_Id");
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.d(Params.TAG, "AppName NameNotFoundException");
            e.printStackTrace();
        }

        Log.d(Params.TAG, "AppName:" + Params.appName);
        return Params.appName;
    }

    /**
     * versionName is cached once non-null, and getVersionCode caches once versionCode is above 0.
     * Either call fills both from one PackageInfo.
     */
    public static String getVersionName() {
        if (Params.versionName != null) return Params.versionName;

        PackageManager pkgm = MainActivity.myMainActivity.getPackageManager();
        try {
            PackageInfo packageInfo = pkgm.getPackageInfo(MainActivity.myMainActivity.getPackageName(), 0);
            Params.versionName =packageInfo.versionName;
            // From API 28 the long version code is narrowed to int; below that the int versionCode
            // field is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Params.versionCode = (int)packageInfo.getLongVersionCode();
            }else {
                Params.versionCode = packageInfo.versionCode;
            }
        }  catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Params.versionName;
    }

    public static int getVersionCode() {
        if (Params.versionCode > 0) return Params.versionCode;

        PackageManager pkgm = MainActivity.myMainActivity.getPackageManager();
        try {
            PackageInfo packageInfo = pkgm.getPackageInfo(MainActivity.myMainActivity.getPackageName(), 0);
            Params.versionName =packageInfo.versionName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Params.versionCode = (int)packageInfo.getLongVersionCode();
            }else {
                Params.versionCode = packageInfo.versionCode;
            }
        }  catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Params.versionCode;
    }
}
