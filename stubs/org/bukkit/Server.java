// Server stand-in: the host that loads a plug-in by its plugin.yml, ticks its tasks and holds the
// world and its players.
package org.bukkit;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.help.HelpMap;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final Logger LOGGER = Logger.getLogger("Server");

    private final Path folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final HelpMap helpMap = new HelpMap();
    /**
     * One fixed world, unlike a real server whose world list changes as worlds load and unload.
     */
    private final List<World> worlds = List.of(new World("world"));
    private final List<Player> players = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** A server whose plug-ins keep their data under folder/plugins. */
    public Server(Path folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public HelpMap getHelpMap() {
        return helpMap;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(UUID uid) {
        return worlds.stream().filter(world -> world.getUID().equals(uid)).findFirst().orElse(null);
    }

    public List<Player> getOnlinePlayers() {
        return players.stream().filter(Player::isOnline).toList();
    }

    public Player addPlayer(String name, boolean op, Location location) {
        Player player = new Player(name, op);
        player.teleport(location);
        location.getWorld().addEntity(player);
        players.add(player);
        return player;
    }

    /**
     * Loads the plug-in in a jar or class-path folder by its plugin.yml and enables it. Returns
     * null when enabling fails; the error is printed and the plug-in stays disabled.
     */
    public JavaPlugin load(Path source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toUri().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(stream);
        }
        PluginMeta meta = new PluginMeta(String.valueOf(description.get("name")),
                String.valueOf(description.get("version")), (String) description.get("description"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
                .getConstructor().newInstance();
        plugin.init(this, meta, folder.resolve("plugins").resolve(meta.getName()).toFile());
        plugins.add(plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Error occurred while enabling " + meta.getName(), error);
            disable(plugin);
            return null;
        }
        LOGGER.info("Enabled " + meta.getName() + " v" + meta.getVersion());
        return plugin;
    }

    public void disable(JavaPlugin plugin) {
        try {
            plugin.setEnabled(false);
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), error);
        } finally {
            scheduler.cancelTasks(plugin);
            HandlerList.unregisterAll(plugin);
            plugins.remove(plugin);
        }
    }

    /** Runs that many game ticks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Only the scheduler advances; blocks, entities and players are not ticked.
            scheduler.tick();
        }
    }

    /** Disables every plug-in, last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disable(plugins.get(i));
        }
    }
}
