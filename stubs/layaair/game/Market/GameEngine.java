// Stand-in for the game engine: a plain view that shows where the game would run; the script itself is absent.
package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private static final String TAG = "LayaEngine";

    private final Context context;
    private final Map<String, String> options = new HashMap<>();
    private IPluginRuntimeProxy proxy;
    private TextView view;

    public GameEngine(Context context) {
        this.context = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        options.put(key, value);
    }

    @Override
    public void game_plugin_init(int threadMode) {
        File cache = new File(proxy.getCacheDir());
        cache.mkdirs();
        Log.d(TAG, "init threadMode=" + threadMode + " gameUrl=" + options.get("gameUrl")
                + " localize=" + options.get("localize") + " cache=" + cache);
        view = new TextView(context);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText("game: " + options.get("gameUrl"));
    }

    @Override
    public View game_plugin_get_view() {
        return view;
    }

    @Override
    public void game_plugin_onPause() {
        Log.d(TAG, "onPause");
    }

    @Override
    public void game_plugin_onResume() {
        Log.d(TAG, "onResume");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.d(TAG, "onDestroy");
    }
}
