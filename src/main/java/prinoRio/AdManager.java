/*
 * Holds process-wide ad state in static fields and links the game script with the host activity's
 * ad calls. Requests are forwarded to ApkManager.myApp, which must already reference the
 * MainActivity. Answers go back through ExportJavaFunction.CallBackToJS under a callback name, and
 * several methods share the names "ShowVideoAd" or "ShowNativeAd". In the native ad path,
 * ShowNativeAd stores the parameter for getNativeAdParam before asking the activity to show the
 * ad. setNativeAdData stores the value that CheckNativeAdStatus reports until DestroyNativeAd
 * clears it.
 */
package prinoRio;

import android.util.Log;

import demo.Params;

import layaair.game.browser.ExportJavaFunction;

public class AdManager {
    private static boolean needShowSplash = true;
    private static boolean interstitialShow = false;
    private static boolean bannerAdShow;
    private static boolean floatShow = true;
    /**
     * ShowVideoAd plays only when this equals 1. ApkManager's "checkVideoAd" message resets it to
     * 0 before reporting.
     */
    private static int videoShow = 0;
    /**
     * One-shot flag: CheckVideoComplete reports "success" once and clears it, so a second check
     * without a new VideoComplete call reports failure.
     */
    private static boolean videoComplete = false;
    private static String nativeAdData = "";
    private static String nativeAdParam = "";

    public static void CheckNativeAdStatus() {
        ExportJavaFunction.CallBackToJS(AdManager.class, "CheckNativeAdStatus", nativeAdData);
    }

    public static void nativeAdNotify(String msg){
        ExportJavaFunction.CallBackToJS(AdManager.class, "nativeAdNotify",msg);
    }

    public static void ShowNativeAd(String param){
        Log.d(Params.TAG, "ShowNativeAd:"+param);
        nativeAdParam = param;
        ApkManager.myApp.showNativeAd();
    }

    /**
     * Clicks are reported under the "ShowNativeAd" callback name, not under a name of their own.
     */
    public static void clickNativeAd(String param){
        ExportJavaFunction.CallBackToJS(AdManager.class, "ShowNativeAd", param);
    }

    public static void DestroyNativeAd(){
        ApkManager.myApp.destroyNativeAd();
        // Cleared between destroying the ad and answering "1", so a later CheckNativeAdStatus
        // sends an empty string.
        nativeAdData = "";
        ExportJavaFunction.CallBackToJS(AdManager.class, "DestroyNativeAd", "1");
    }

    public static String getNativeAdParam() {
        return nativeAdParam;
    }

    public static void setNativeAdData(String nativeAdData) {
        AdManager.nativeAdData = nativeAdData;
    }

    public static boolean getNeedShowSplash(){
        return needShowSplash;
    }

    public static void setNeedShowSplash(){
        needShowSplash = false;
    }

    public static void setInterstitialShow(boolean show) {
        interstitialShow = show;
    }

    public static boolean getInterstitialShow(){
        return interstitialShow;
    }


    public static void ShowFloatAd(int action, int bottom) {

    }


    public static void setBannerAdShow(boolean bannerAdShow) {
        AdManager.bannerAdShow = bannerAdShow;
    }
    public static void setFloatShow(boolean floatShow) {
        AdManager.floatShow = floatShow;
    }
    public static void setVideoShow(int videoShow) {
        AdManager.videoShow = videoShow;
    }

    public static void ShowBannerAd(){
        // Once setBannerAdShow(true) has been called, further requests only log until the flag is
        // set back to false.
        if(!bannerAdShow){
            ApkManager.myApp.showBannerAD();
        }else {
            Log.e("GameLog", "只显示1次ShowBannerAd: ");
        }

    }
    public static void HideBannerAd(){
        ApkManager.myApp.hideBannerAd();
        Log.d("GameLog", "HideBannerAd");
    }

    public static void CheckVideoAdStatus() {
        Log.d(Params.TAG, "CheckVideoAdStatus:"+videoShow);
        ExportJavaFunction.CallBackToJS(AdManager.class, "CheckVideoAdStatus", videoShow);
    }

    public static void ShowVideoAd() {

        Log.d(Params.TAG, "-ShowVideoAd:"+videoShow);

        if(videoShow == 1){
            ApkManager.myApp.showVideoAD();
        }

    }

    public static void VideoCallbackToJs(String result)
    {
        ExportJavaFunction.CallBackToJS(AdManager.class, "ShowVideoAd", result);
    }

    public static void VideoComplete(){
        videoComplete = true;
    }

    public  static void CheckVideoComplete(){
        if(videoComplete){
            ExportJavaFunction.CallBackToJS(AdManager.class, "ShowVideoAd", "success");
            videoComplete = false;
        }else{
            ExportJavaFunction.CallBackToJS(AdManager.class, "ShowVideoAd", "CheckVideoComplete Failed");
        }
    }


    public static void ShowInterstitial() {

        if(interstitialShow){
            ApkManager.myApp.showInterstitialAD();
        }else {
            ApkManager.myApp.showInterstitialAD();
        }

        Log.e("GameLog", "interstitialShow:" + (interstitialShow ? "true":"false"));

    }

    public static void InterstitialCallbackToJs(int showSuccess)
    {
        ExportJavaFunction.CallBackToJS(AdManager.class, "ShowInterstitial", showSuccess);
    }


}
