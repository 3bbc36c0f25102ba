/*
 * Drives each cauldron job end to end on the running plugin. Items are dropped into the cauldron
 * at 0 64 0 and the server is ticked. Results are then read from loose item entities, the water
 * level, item displays, player messages and action bars, or the saved contents file. Each test
 * starts from the fresh server and plugin that ServerHarness builds, and checks outcomes only
 * after ticking.
 */
package io.github.quadetec.usefulcauldrons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.CauldronLevelChangeEvent;
import org.bukkit.event.block.CauldronLevelChangeEvent.ChangeReason;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.help.HelpTopic;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import io.papermc.paper.plugin.configuration.PluginMeta;

/** One test for each job, through the plug-in as the stand-in server loads and ticks it. */
class JobsTest extends ServerHarness {

    /**
     * Puts a full water cauldron on a campfire and drops six beetroot. Within ten ticks these cook
     * into two servings of beetroot soup.
     */
    private void cookBeetrootSoup() {
        cauldron(Material.CAMPFIRE, 3);
        drop(Material.BEETROOT, 6);
        server.tick(10);
    }

    /**
     * Describes each item display as TYPE xAMOUNT, for example BEETROOT x2, so display checks
     * compare plain strings.
     */
    private List<String> displays() {
        return world.getEntitiesByClass(ItemDisplay.class).stream().map(ItemDisplay::getItemStack)
                .map(stack -> stack.getType() + " x" + stack.getAmount()).toList();
    }

    /**
     * Text of the most recent action bar sent to the player.
     */
    private String actionBar(Player player) {
        return player.actionBars.get(player.actionBars.size() - 1).toString();
    }

    @Test
    void startSavesEvery20TicksAndOnStopAndReadsBack() throws Exception {
        // Red dye in water is written to the contents file within 20 ticks.
        cauldron(Material.STONE, 3);
        drop(Material.RED_DYE, 1);
        server.tick(20);
        assertTrue(saved().contains("dye: RED"));
        // With the plugin off, wool dropped in and a display carrying CauldronDisplays.MARKER are
        // left for the restart. On loading again, the marked display is removed, and the red read
        // back from the file dyes both wool.
        server.disable(plugin);
        world.spawn(inside(), Item.class, item -> item.setItemStack(new ItemStack(Material.WHITE_WOOL, 2)));
        ItemDisplay stale = world.spawn(inside(), ItemDisplay.class, display -> display
                .getPersistentDataContainer().set(CauldronDisplays.MARKER, PersistentDataType.BYTE, (byte) 1));
        plugin = load();
        assertFalse(stale.isValid());
        server.tick(10);
        assertEquals(2, loose(Material.RED_WOOL));
    }

    @Test
    void badContentsFileStopsTheStartAndStaysAsItWas() throws Exception {
        // A broken contents file makes load return null, and stopping the server afterwards must
        // not overwrite that file.
        server.disable(plugin);
        Files.writeString(store(), "schema: 1\ncauldrons: [broken\n");
        assertNull(load());
        server.stop();
        assertEquals("schema: 1\ncauldrons: [broken\n", saved());
    }

    @Test
    void heatedWaterCooksIngredientsIntoServingsForOneLevel() throws Exception {
        // The extra ten ticks reach the 20-tick save. By then, all six beetroot are gone, one
        // water level is spent (3 to 2), and the file holds two servings of beetroot soup.
        cookBeetrootSoup();
        server.tick(10);
        assertEquals(0, loose(Material.BEETROOT));
        assertEquals(2, level());
        assertTrue(saved().contains("food: beetroot_soup\n    servings: 2"));
    }

    @Test
    void bowlCollectsOneServing() {
        cookBeetrootSoup();
        Player player = player(false);
        player.getInventory().setItemInMainHand(new ItemStack(Material.BOWL));
        // The click returns false, and the bowl in hand becomes one serving of soup.
        assertFalse(player.click(cauldron));
        assertTrue(player.getInventory().containsAtLeast(Foods.create("beetroot_soup"), 1));
        assertFalse(player.getInventory().containsAtLeast(new ItemStack(Material.BOWL), 1));
    }

    @Test
    void sneakRetrieveNeedsABowlPerServing() {
        // Seven beetroot cook into two servings and leave one over.
        cauldron(Material.CAMPFIRE, 3);
        drop(Material.BEETROOT, 7);
        server.tick(10);
        Player player = player(false);
        player.setSneaking(true);
        pocket(player, Material.BOWL, 1);
        // With one bowl, the sneaking retrieve refuses, asks for two bowls, and hands back
        // nothing, not even the spare beetroot.
        player.click(cauldron);
        assertEquals(Component.text("Keep 2 empty bowls in your inventory to retrieve all cooked servings.",
                NamedTextColor.YELLOW), player.messages.get(0));
        assertFalse(player.getInventory().containsAtLeast(new ItemStack(Material.BEETROOT), 1));
        // A second bowl lets it hand out both servings and the spare beetroot, use up every bowl,
        // and leave no display behind.
        pocket(player, Material.BOWL, 1);
        player.click(cauldron);
        assertTrue(player.getInventory().containsAtLeast(new ItemStack(Material.BEETROOT), 1));
        assertTrue(player.getInventory().containsAtLeast(Foods.create("beetroot_soup"), 2));
        assertFalse(player.getInventory().containsAtLeast(new ItemStack(Material.BOWL), 1));
        assertTrue(displays().isEmpty());
    }

    @Test
    void warmMilkThenHotChocolateTakenWithAnEmptyHand() {
        // An empty cauldron over fire turns milk, four bowls and blaze powder into warm milk, and
        // the milk bucket comes back as an empty bucket. Cocoa and sugar then make hot chocolate,
        // which a click with an empty hand collects.
        cauldron(Material.FIRE, 0);
        drop(Material.MILK_BUCKET, 1);
        drop(Material.BOWL, 4);
        drop(Material.BLAZE_POWDER, 1);
        server.tick(10);
        assertEquals(1, loose(Material.BUCKET));
        drop(Material.COCOA_BEANS, 6);
        drop(Material.SUGAR, 2);
        server.tick(10);
        Player player = player(false);
        player.click(cauldron);
        assertTrue(player.getInventory().containsAtLeast(Foods.create("hot_chocolate"), 1));
    }

    @Test
    void rendersWaxAndExtractsHoney() {
        // Over lava with no water, beef and gunpowder render two wax items, while the honeycomb
        // and glass bottle give one honey bottle. Twenty ticks leave room for both steps.
        cauldron(Material.LAVA, 0);
        drop(Material.BEEF, 1);
        drop(Material.GUNPOWDER, 1);
        drop(Material.HONEYCOMB, 1);
        drop(Material.GLASS_BOTTLE, 1);
        server.tick(20);
        assertEquals(2, loose(WaxItems.create(1)));
        assertEquals(1, loose(Material.HONEY_BOTTLE));
        assertEquals(0, loose(Material.HONEYCOMB));
    }

    @Test
    void candyFromSugarOrFromHoneyReturningTheBottles() {
        // An apple with 26 sugar becomes candy. A carrot with 12 honey bottles then becomes honey
        // candy and returns all 12 as glass bottles.
        cauldron(Material.FIRE, 0);
        drop(Material.APPLE, 1);
        drop(Material.SUGAR, 26);
        server.tick(10);
        drop(Material.CARROT, 1);
        drop(Material.HONEY_BOTTLE, 12);
        server.tick(10);
        assertEquals(1, loose(Foods.create("candy:APPLE")));
        assertEquals(1, loose(Foods.create("honey:CARROT")));
        assertEquals(12, loose(Material.GLASS_BOTTLE));
    }

    @Test
    void coveredHeatedCauldronBurnsCharcoalAfter1200TicksAndUncoveringResets() {
        // Uncovering after 600 ticks resets the count, so 1190 ticks after the second covering
        // there is no charcoal, and 7 appear by 1200. Three logs and four of the five slabs burn,
        // so one slab stays on the display.
        cauldron(Material.FIRE, 0);
        drop(Material.OAK_LOG, 3);
        drop(Material.OAK_SLAB, 5);
        server.tick(10);
        Block cover = world.getBlockAt(0, 65, 0);
        cover.setType(Material.STONE);
        server.tick(600);
        cover.setType(Material.AIR);
        server.tick(10);
        cover.setType(Material.STONE);
        server.tick(1190);
        assertEquals(0, loose(Material.CHARCOAL));
        server.tick(10);
        assertEquals(7, loose(Material.CHARCOAL));
        assertEquals(List.of("OAK_SLAB x1"), displays());
    }

    @Test
    void dyeGivesWaterSixtyFourUses() {
        // One of the two blue dyes colours the water and the other is left loose. The status then
        // reads 64 dye uses and no servings.
        cauldron(Material.STONE, 3);
        drop(Material.BLUE_DYE, 2);
        server.tick(10);
        assertEquals(1, loose(Material.BLUE_DYE));
        Player player = player(false);
        player.click(cauldron);
        assertTrue(actionBar(player).contains("0 servings; 64 dye uses."));
    }

    @Test
    void waterDyesWashesAndHardensItems() {
        // Five red concrete powder harden in plain water for one level. After blue dye is added, a
        // clicked stack of glass comes out blue. Of 64 white wool, 63 turn blue and one stays
        // white, and the level stays at 2.
        cauldron(Material.STONE, 3);
        drop(Material.RED_CONCRETE_POWDER, 5);
        server.tick(10);
        assertEquals(5, loose(Material.RED_CONCRETE));
        assertEquals(2, level());
        drop(Material.BLUE_DYE, 1);
        server.tick(10);
        Player player = player(false);
        player.getInventory().setItemInMainHand(new ItemStack(Material.GLASS, 3));
        player.click(cauldron);
        assertTrue(player.getInventory().containsAtLeast(new ItemStack(Material.BLUE_STAINED_GLASS), 1));
        drop(Material.WHITE_WOOL, 64);
        server.tick(10);
        assertEquals(63, loose(Material.BLUE_WOOL));
        assertEquals(1, loose(Material.WHITE_WOOL));
        assertEquals(2, level());
    }

    @Test
    void sandAndGravelInDyedWaterMakeConcrete() {
        // After red dye, four sand and four gravel make eight red concrete, which leaves 56 of the
        // 64 uses.
        cauldron(Material.STONE, 3);
        drop(Material.RED_DYE, 1);
        server.tick(10);
        drop(Material.SAND, 4);
        drop(Material.GRAVEL, 4);
        server.tick(10);
        assertEquals(8, loose(Material.RED_CONCRETE));
        Player player = player(false);
        player.click(cauldron);
        assertTrue(actionBar(player).contains("56 dye uses."));
    }

    @Test
    void wadingDyesSheepAndGivesPlayersATrailWhileMoving() {
        // A sheep standing in lime-dyed water turns lime. A player who waded in and then moved
        // away leaves two lime dust particles within 20 ticks.
        cauldron(Material.STONE, 3);
        drop(Material.LIME_DYE, 1);
        server.tick(10);
        Sheep sheep = world.spawn(inside(), Sheep.class, spawned -> { });
        Player player = player(false);
        player.teleport(inside());
        server.tick(10);
        assertEquals(DyeColor.LIME, sheep.getColor());
        player.teleport(new Location(world, 5, 64, 5));
        server.tick(20);
        List<World.Effect> trail = world.effects.stream().filter(effect -> effect.kind() == Particle.DUST).toList();
        assertEquals(2, trail.size());
        assertEquals(DyeColor.LIME.getColor(), ((Particle.DustOptions) trail.get(0).data()).color());
    }

    @Test
    void sugarInAHeatedCauldronBurnsWhoEntersAndHoldsOffFireTicks() {
        // Sugar in a heated empty cauldron costs an entering player 4 health over 30 ticks and
        // leaves 40 fire ticks. The plugin cancels fire-tick damage to that player.
        cauldron(Material.FIRE, 0);
        drop(Material.SUGAR, 5);
        server.tick(10);
        Player player = player(false);
        player.teleport(inside());
        server.tick(30);
        assertEquals(16, player.getHealth());
        assertEquals(40, player.getFireTicks());
        assertFalse(new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FIRE_TICK).callEvent());
    }

    @Test
    void eatingGivesEffectsAndBowlsAndDrinksBlockEffectsUntilDeath() {
        // Candy gives speed on the tick after eating and returns no bowl. carrota_stew gives night
        // vision and returns a bowl.
        Player player = player(false);
        player.getInventory().setItemInMainHand(Foods.create("candy:APPLE"));
        player.eat();
        assertFalse(player.hasPotionEffect(PotionEffectType.SPEED));
        server.tick(1);
        assertTrue(player.hasPotionEffect(PotionEffectType.SPEED));
        assertFalse(player.getInventory().containsAtLeast(new ItemStack(Material.BOWL), 1));
        player.getInventory().setItemInMainHand(Foods.create("carrota_stew"));
        player.eat();
        server.tick(1);
        assertTrue(player.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        assertTrue(player.getInventory().containsAtLeast(new ItemStack(Material.BOWL), 1));
        // Hot chocolate leaves absorption of 2 as the only effect and refuses new effects, until
        // dying from 20 fire damage removes the IMMUNE mark.
        player.getInventory().setItemInMainHand(Foods.create("hot_chocolate"));
        player.eat();
        server.tick(1);
        assertEquals(List.of(PotionEffectType.ABSORPTION),
                player.getActivePotionEffects().stream().map(PotionEffect::getType).toList());
        assertEquals(2, player.getAbsorptionAmount());
        assertFalse(player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0)));
        player.damage(20, DamageSource.builder(DamageType.ON_FIRE).build());
        assertFalse(player.getPersistentDataContainer().has(MealsListener.IMMUNE));
    }

    @Test
    void filledCauldronIsProtectedButTakesWaterAndShowsItsStatus() {
        cookBeetrootSoup();
        Player player = player(false);
        Block other = world.getBlockAt(3, 64, 0);
        // While servings are held, breaking, explosions and pistons cannot take the cauldron, and
        // the blast list keeps only the other block.
        assertFalse(new BlockBreakEvent(cauldron, player).callEvent());
        List<Block> blast = new ArrayList<>(List.of(cauldron, other));
        new EntityExplodeEvent(blast).callEvent();
        assertEquals(List.of(other), blast);
        assertFalse(new BlockPistonExtendEvent(List.of(cauldron)).callEvent());
        // Filling a bucket from the cauldron is refused, but emptying a bucket into it is allowed,
        // and a click shows the status.
        assertFalse(new CauldronLevelChangeEvent(cauldron, player, ChangeReason.BUCKET_FILL, cauldron.getState(true)).callEvent());
        assertTrue(new CauldronLevelChangeEvent(cauldron, player, ChangeReason.BUCKET_EMPTY, cauldron.getState(true)).callEvent());
        assertFalse(player.click(cauldron));
        assertTrue(actionBar(player).contains("2 servings; 0 dye uses."));
    }

    @Test
    void displaysFollowTheContentsAndGoWithTheChunkAndThePlugin() {
        // Two beetroot show as BEETROOT x2, and the cooked soup as one BEETROOT_SOUP. Unloading
        // the chunk removes the displays, reloading brings them back within ten ticks, and
        // disabling the plugin removes them.
        cauldron(Material.CAMPFIRE, 3);
        drop(Material.BEETROOT, 2);
        server.tick(10);
        assertEquals(List.of("BEETROOT x2"), displays());
        drop(Material.BEETROOT, 4);
        server.tick(10);
        assertEquals(List.of("BEETROOT_SOUP x1"), displays());
        world.unloadChunk(0, 0);
        assertTrue(displays().isEmpty());
        world.loadChunk(0, 0);
        server.tick(10);
        assertEquals(List.of("BEETROOT_SOUP x1"), displays());
        server.disable(plugin);
        assertTrue(displays().isEmpty());
    }

    @Test
    void helpShowsTheGuideByPermissionWithLinks() {
        // A guest sees the guide without the CauldronProcessEvent section and receives the links
        // message one tick after the text is read. A sender with every permission sees that
        // section and the issue link at the end.
        HelpTopic topic = server.getHelpMap().getHelpTopic("UsefulCauldrons");
        assertEquals("Cauldron behavior for cold cooking, dye mixing, candy, and ember charcoal.", topic.getShortText());
        Player guest = player(false);
        String text = topic.getFullText(guest);
        assertTrue(text.startsWith("\u00a76UsefulCauldrons"));
        assertFalse(text.contains("CauldronProcessEvent"));
        assertTrue(guest.messages.isEmpty());
        server.tick(1);
        assertEquals(List.of(((HelpGuide) topic).links()), guest.messages);
        String console = topic.getFullText(new CommandSender() {
            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public void sendMessage(String message) {
            }
        });
        assertTrue(console.contains("CauldronProcessEvent"));
        assertTrue(console.endsWith("Report an issue: \u00a7f" + HelpGuide.REPOSITORY + "/issues"));
    }

    /** Refuses deposits on behalf of another plug-in. */
    public static class Guard implements Listener {
        @EventHandler
        public void refuse(CauldronProcessEvent event) {
            // Only deposits are refused; every other operation goes ahead.
            if (event.getOperation().equals("deposit")) {
                event.setCancelled(true);
            }
        }
    }

    @Test
    void cancelledProcessEventStopsThatStepOnly() {
        // A second plugin registers the Guard, so its listener cancels the deposit events the
        // cauldron plugin fires.
        JavaPlugin guard = new JavaPlugin() { };
        guard.init(server, new PluginMeta("Guard", "1", null), folder.toFile());
        server.getPluginManager().registerEvents(new Guard(), guard);
        try {
            cauldron(Material.STONE, 3);
            drop(Material.BEETROOT, 6);
            drop(Material.RED_DYE, 1);
            server.tick(10);
            // The six beetroot stay loose because deposits are refused, yet the red dye is still
            // taken, so only the deposit step stopped.
            assertEquals(6, loose(Material.BEETROOT));
            assertEquals(0, loose(Material.RED_DYE));
        } finally {
            // Unregistering in finally removes the listener even when an assertion fails.
            HandlerList.unregisterAll(guard);
        }
    }
}
