/*
 * Sends a string message to a page channel through the plugin manager and returns
 * UnitValue.INSTANCE as its result.
 */
package app.tauri.plugin;

import lang.UnitValue;

/**
 * Channels to the page; a channel id is the id of the page's callback that receives its messages.
 */
public final class ChannelDeserializer {
    public final PluginManager manager;

    public ChannelDeserializer(PluginManager manager) {
        this.manager = manager;
    }

    public static Object send(ChannelDeserializer channels, long id, String payload) {
        // The payload reaches the page JSON-quoted, as the only argument of the callback named by
        // id.
        PluginManager.sendMessage(channels.manager, id, payload);
        return UnitValue.INSTANCE;
    }
}
