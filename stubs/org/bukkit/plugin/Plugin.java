// Server stand-in: a loaded plug-in as the server and other plug-ins see it.
package org.bukkit.plugin;

import java.io.InputStream;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    Server getServer();

    /** A file packed in the plug-in, or null when there is none. */
    InputStream getResource(String filename);

    boolean isEnabled();

    PluginMeta getPluginMeta();
}
