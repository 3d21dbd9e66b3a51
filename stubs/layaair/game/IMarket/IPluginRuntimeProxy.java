// Stand-in for the game engine: what the engine asks of the app hosting it.
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
    /** Directory where the engine keeps the game's cached files. */
    String getCacheDir();
}
