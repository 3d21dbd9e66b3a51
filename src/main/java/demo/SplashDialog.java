package demo;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.velvenia.apk.R;

/**
 * Full-screen dialog over the game view while the game loads. The game reports its progress
 * through JSBridge.loading, and JSBridge.hideSplash dismisses it.
 */
public class SplashDialog extends Dialog {
    private final TextView mPercent;

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.splash_dialog);
        setCancelable(false);
        mPercent = findViewById(R.id.tvPercent);
    }

    public void showSplash() {
        Log.d(Params.TAG, "SplashDialog.showSplash");
        setPercent(0);
        show();
    }

    public void setPercent(int percent) {
        mPercent.setText(percent + "%");
    }

    public void dismissSplash() {
        Log.d(Params.TAG, "SplashDialog.dismissSplash");
        if (isShowing()) {
            dismiss();
        }
    }
}
