package com.vivo.unionsdk.dynamic.client.hook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.vivo.unionsdk.FreezePageManager;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.utils.LOG;

/**
 * The app's own host for union client pages (JumpUtils starts it when no client app handles a
 * page): a web page (webUrl) in a WebView, any other page as a notice naming its j_type.
 */
public class PluginActivity extends Activity {
    private static final String TAG = "PluginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String webUrl = intent.getStringExtra("webUrl");
        LOG.d(TAG, "onCreate, j_type = " + intent.getStringExtra("j_type") + ", webUrl = " + webUrl);
        if (!TextUtils.isEmpty(webUrl)) {
            WebView webView = new WebView(this);
            setContentView(webView);
            webView.loadUrl(webUrl);
        } else {
            TextView text = new TextView(this);
            text.setText("1005".equals(intent.getStringExtra("j_type"))
                    ? "This account is frozen." : "Page " + intent.getStringExtra("j_type"));
            setContentView(text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A forced page (e.g. the freeze page) may be opened again once this one is gone.
        String forceType = getIntent().getStringExtra(JumpUtils.EXTRA_FORCE_TYPE);
        if (!TextUtils.isEmpty(forceType)) {
            FreezePageManager.getInstance().removeFreezePage(
                    getIntent().getStringExtra(JumpUtils.EXTRA_PKG_NAME), Integer.parseInt(forceType));
        }
    }
}
