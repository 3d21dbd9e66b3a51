package com.vivo.unionsdk.cmd;

import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.utils.LOG;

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
        HashMap<String, String> params = new HashMap<>();
        params.put("cmd", command.getName());
        params.put("pkgName", pkgName);
        LOG.d(TAG, "sendCommandToServer, cmd = " + command.getName() + ", pkg = " + pkgName);
        HttpRequest.send(COMMAND_PATH, params, TAG, "sendCommandToServer failed, cmd = " + command.getName());
    }

    private static class InstanceHolder {
        private static final CommandClient instance = new CommandClient();
    }
}
