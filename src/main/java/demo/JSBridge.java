package demo;

import android.util.Log;

/**
 * Game-side loading calls on the splash dialog. They may come from any thread; the dialog is
 * always changed on the UI thread of mMainActivity, which MainActivity.onCreate sets.
 */
public class JSBridge {
    public static MainActivity mMainActivity;

    public static void loading(final int percent) {
        Log.d(Params.TAG, "JSBridge.loading:" + percent);
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.mSplashDialog != null) {
                    MainActivity.mSplashDialog.setPercent(percent);
                }
            }
        });
    }

    public static void hideSplash() {
        Log.d(Params.TAG, "JSBridge.hideSplash");
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.mSplashDialog != null) {
                    MainActivity.mSplashDialog.dismissSplash();
                }
            }
        });
    }
}
