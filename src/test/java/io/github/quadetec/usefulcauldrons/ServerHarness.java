/*
 * Gives each test a new server rooted in a temporary folder, its first world, the block at 0 64 0
 * used as the cauldron, and the plugin loaded from the location of UsefulCauldronsPlugin's
 * classes. The server is stopped after every test. Helpers place the cauldron, drop items into it,
 * count loose items, read the water level and the saved contents file, and add players.
 */
package io.github.quadetec.usefulcauldrons;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs UsefulCauldrons on the stand-in server as the host loads it, around a cauldron at 0 64 0. */
abstract class ServerHarness {
    @TempDir
    Path folder;
    Server server;
    World world;
    Block cauldron;
    UsefulCauldronsPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        world = server.getWorlds().get(0);
        cauldron = world.getBlockAt(0, 64, 0);
        plugin = load();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Loads the plugin from the code location of its own class, so the tests run the compiled
     * plugin. A start that fails yields null, which the bad contents file test checks.
     */
    UsefulCauldronsPlugin load() throws Exception {
        return (UsefulCauldronsPlugin) server.load(
                Path.of(UsefulCauldronsPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
    }

    /**
     * The contents file under the server folder's plugins/UsefulCauldrons directory.
     */
    Path store() {
        return folder.resolve("plugins/UsefulCauldrons/contents.yml");
    }

    String saved() throws Exception {
        return Files.readString(store());
    }

    /** Sets the cauldron over the given block; level 0 is an empty cauldron. */
    void cauldron(Material below, int level) {
        world.getBlockAt(0, 63, 0).setType(below);
        // Level 0 gives the empty cauldron block; any other level gives a water cauldron set to
        // that level, 3 being full.
        cauldron.setType(level == 0 ? Material.CAULDRON : Material.WATER_CAULDRON);
        if (level > 0) {
            Levelled water = (Levelled) cauldron.getBlockData();
            water.setLevel(level);
            cauldron.setBlockData(water);
        }
    }

    int level() {
        // Blocks that are not levelled, such as an empty cauldron, count as level 0.
        return cauldron.getBlockData() instanceof Levelled water ? water.getLevel() : 0;
    }

    /**
     * The centre of the cauldron, a little above its base, where items, mobs and players are
     * placed.
     */
    Location inside() {
        return new Location(world, 0.5, 64.3, 0.5);
    }

    Item drop(Material type, int amount) {
        return world.dropItem(inside(), new ItemStack(type, amount));
    }

    /** The amount lying loose in the world of stacks similar to the given one. */
    int loose(ItemStack like) {
        return world.getEntitiesByClass(Item.class).stream().map(Item::getItemStack)
                .filter(like::isSimilar).mapToInt(ItemStack::getAmount).sum();
    }

    int loose(Material type) {
        return loose(new ItemStack(type));
    }

    /**
     * Every player gets the same name and starts at 4 64 4, away from the cauldron.
     */
    Player player(boolean op) {
        return server.addPlayer("Alex", op, new Location(world, 4, 64, 4));
    }

    /** Puts items in the inventory beside an empty main hand. */
    static void pocket(Player player, Material type, int amount) {
        // Stone fills the main hand so that addItem lands in another slot; clearing the hand then
        // leaves the items only in the inventory.
        player.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
        player.getInventory().addItem(new ItemStack(type, amount));
        player.getInventory().setItemInMainHand(null);
    }
}
