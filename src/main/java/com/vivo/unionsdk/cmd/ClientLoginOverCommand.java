package com.vivo.unionsdk.cmd;

/**
 * Tells the union server that the game finished a login, so the server side can end its own
 * login flow for the package.
 */
public class ClientLoginOverCommand {
    public String getName() {
        return "clientLoginOver";
    }
}
