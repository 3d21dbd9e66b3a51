package com.vivo.unionsdk.cmd;

import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.JsonDataParser;
import com.vivo.unionsdk.net.ParsedEntity;
import com.vivo.unionsdk.utils.LOG;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends commands to the union server for a package. A failed send is only logged.
 */
public class CommandClient {
    private static final String TAG = "CommandClient";
    // Resolved under the union server's base address, like the paths in ApiUrls.
    static final String COMMAND_PATH = "/api/command";

    public static CommandClient getInstance() {
        return InstanceHolder.instance;
    }

    public void sendCommandToServer(String pkgName, ClientLoginOverCommand command) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("cmd", command.getName());
        params.put("pkgName", pkgName);
        LOG.d(TAG, "sendCommandToServer, cmd = " + command.getName() + ", pkg = " + pkgName);
        HttpRequest.send(COMMAND_PATH, params, new DataLoadListener<ParsedEntity>() {
            @Override
            public void onDataLoadFailed(DataLoadError error) {
                LOG.e(TAG, "sendCommandToServer failed, cmd = " + params.get("cmd") + ", " + error);
            }

            @Override
            public void onDataLoadSucceeded(ParsedEntity entity) {
            }
        }, new JsonDataParser<ParsedEntity>() {
            @Override
            protected ParsedEntity parseData(JSONObject json) {
                return new ParsedEntity();
            }
        });
    }

    private static class InstanceHolder {
        private static final CommandClient instance = new CommandClient();
    }
}
