// Server stand-in: what a plug-in's plugin.yml says of it.
package io.papermc.paper.plugin.configuration;

/**
 * A final class here; Paper's PluginMeta is an interface.
 */
public final class PluginMeta {
    private final String name;
    private final String version;
    private final String description;

    public PluginMeta(String name, String version, String description) {
        this.name = name;
        this.version = version;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }
}
