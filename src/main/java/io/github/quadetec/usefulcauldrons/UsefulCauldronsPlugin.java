/*
 * Turns vanilla cauldrons into processing stations for dyeing, cooking, candy and charcoal. A
 * 10-tick timer scans tracked dropped items that lie inside unsealed cauldrons and feeds each one
 * through intake(). That timer then advances cooking and charcoal for every stored cauldron,
 * removes entries for broken cauldrons, syncs the displays and applies effects to players and
 * sheep standing inside. Per-block state lives in the position-keyed contents map, which is loaded
 * from contents.yml on enable and saved whenever the dirty flag is set. Event handlers cover hand
 * retrieval, serving collection and hand dyeing, and they veto fluid changes, breaking, explosions
 * and pistons that would disturb a filled cauldron.
 */
package io.github.quadetec.usefulcauldrons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Lightable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.CauldronLevelChangeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/** Cauldron behavior for cold cooking, dye mixing, candy, and ember charcoal. */
public class UsefulCauldronsPlugin extends JavaPlugin implements Listener {
    /**
     * Set on every item the plugin drops or hands out as overflow. Tagged items are never tracked
     * and are pruned from the scan, so output cannot be swallowed again.
     */
    static final NamespacedKey OUTPUT = new NamespacedKey("usefulcauldrons", "output");
    /**
     * TRAIL holds a DyeColor name on a player, and TRAIL_UNTIL holds the epoch millisecond at
     * which that trail expires.
     */
    static final NamespacedKey TRAIL = new NamespacedKey("usefulcauldrons", "trail");
    static final NamespacedKey TRAIL_UNTIL = new NamespacedKey("usefulcauldrons", "trail_until");

    /**
     * Dropped item entities that are candidates for intake, keyed by entity UUID. Filled on
     * enable, on spawn and on chunk load, and pruned inside tick().
     */
    private final Map<UUID, Item> items = new HashMap<>();
    /**
     * The cauldron each player or sheep was inside during the last scan. Entry effects fire only
     * when this changes, not on every run.
     */
    private final Map<UUID, ContentsStore.Position> occupants = new HashMap<>();
    /**
     * Last recorded position of each player with an active trail, used to skip particles while the
     * player stands still.
     */
    private final Map<UUID, Vector> lastTrail = new HashMap<>();
    /**
     * Positions whose water level drain() is changing right now. fluid() ignores level events at
     * these positions so the plugin's own drains are not vetoed.
     */
    private final Set<ContentsStore.Position> draining = new HashSet<>();
    /**
     * Holds only cauldrons that contain items or dye, because tick() removes emptied entries.
     * Assigned once in onEnable.
     */
    private Map<ContentsStore.Position, CauldronContents> contents;
    private ContentsStore store;
    private MealsListener meals;
    private CauldronDisplays displays;
    /**
     * Set by every change to contents and cleared only by a successful save, so a failed save is
     * retried later.
     */
    private boolean dirty;
    /**
     * Advances by 10 on each timer run, so it counts server ticks since enable. It is passed to
     * the displays and drives the once-per-20-ticks work.
     */
    private int ticks;

    @Override
    public void onEnable() {
        store = new ContentsStore(getDataFolder().toPath().resolve("contents.yml"));
        try {
            // A load failure aborts enabling instead of starting with empty contents, which the
            // next save would write over the existing file.
            contents = store.load();
        } catch (IOException exception) {
            throw new IllegalStateException(
                    "UsefulCauldrons cannot start safely. Fix contents.yml before restarting.",
                    exception);
        }
        meals = new MealsListener(this);
        displays = new CauldronDisplays();
        // Leftover display entities are cleared before any listener is registered or any sync
        // runs.
        displays.removeLoadedRemnants();
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(meals, this);
        getServer().getPluginManager().registerEvents(displays, this);
        // Items already lying in loaded worlds raised no spawn event, so they are picked up here.
        for (World world : getServer().getWorlds()) {
            for (Item item : world.getEntitiesByClass(Item.class)) {
                track(item);
            }
        }
        displays.sync(contents, 0);
        // Runs tick() every 10 ticks after a 10-tick delay. charcoalTicks and the tick counter
        // both advance in these 10-tick steps.
        getServer().getScheduler().runTaskTimer(this, this::tick, 10, 10);
        HelpGuide.register(this, "usefulcauldrons");
    }

    @Override
    public void onDisable() {
        try {
            // contents is still null when onEnable failed during loading; in that case no save is
            // attempted.
            if (contents != null) {
                save();
            }
        } finally {
            // The finally block still tears down displays and runtime maps when saving throws.
            if (displays != null) {
                displays.clear();
            }
            items.clear();
            occupants.clear();
            lastTrail.clear();
        }
    }

    private void save() {
        try {
            store.save(contents);
            dirty = false;
        } catch (IOException exception) {
            // Logs the error and rethrows, so the failure is not silent. dirty stays true, so the
            // next save point tries again.
            getLogger().log(
                    Level.SEVERE,
                    "Could not save cauldron contents. Stop the server and resolve the storage error.",
                    exception);
            throw new IllegalStateException("Cauldron contents could not be persisted", exception);
        }
    }

    static boolean cauldron(Block block) {
        // Only empty and water cauldrons count. Lava and powder snow cauldrons are ignored
        // everywhere.
        return block.getType() == Material.CAULDRON || block.getType() == Material.WATER_CAULDRON;
    }

    static boolean heated(Block block) {
        // Heat comes only from the block directly below. Fire, soul fire and lava always count,
        // while campfires count only when lit.
        Block below = block.getRelative(BlockFace.DOWN);
        return switch (below.getType()) {
            case FIRE, SOUL_FIRE, LAVA -> true;
            case CAMPFIRE, SOUL_CAMPFIRE -> below.getBlockData() instanceof Lightable light && light.isLit();
            default -> false;
        };
    }

    static boolean sealed(Block block) {
        // An occluding block directly above seals the cauldron. Sealed cauldrons take in no items,
        // are required for charcoal, and eject their output above the lid.
        return block.getRelative(BlockFace.UP).getType().isOccluding();
    }

    /**
     * Returns the cauldron whose inner volume holds the location, or null.
     */
    static Block containing(Location location) {
        Block block = location.getBlock();
        if (!cauldron(block)) {
            block = block.getRelative(BlockFace.DOWN);
            if (!cauldron(block)) {
                return null;
            }
        }
        // Offsets inside the block must fall in 0.125 to 0.875 on x and z, and from 0.2 up to but
        // not including 1.0 on y. Example: a point at (10.5, 64.3, -3.5) in a cauldron at block
        // (10, 64, -4) gives offsets 0.5, 0.3 and 0.5, so it is inside.
        double x = location.getX() - block.getX();
        double y = location.getY() - block.getY();
        double z = location.getZ() - block.getZ();
        return x > 0.125 && x < 0.875 && z > 0.125 && z < 0.875 && y >= 0.2 && y < 1.0 ? block : null;
    }

    private boolean allowed(Block block, String operation, Entity entity) {
        // Lets other plugins cancel any step by its operation name. entity is null for automatic
        // steps such as cooking and charcoal.
        return new CauldronProcessEvent(block, operation, entity).callEvent();
    }

    private void track(Item item) {
        // Plugin output is never tracked, so ejected results cannot be absorbed again.
        if (!item.getPersistentDataContainer().has(OUTPUT)) {
            items.put(item.getUniqueId(), item);
        }
    }

    /**
     * MONITOR with ignoreCancelled means only spawns that actually happened are tracked.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void spawn(ItemSpawnEvent event) {
        track(event.getEntity());
    }

    @EventHandler
    public void load(ChunkLoadEvent event) {
        for (Entity entity : event.getChunk().getEntities()) {
            if (entity instanceof Item item) {
                track(item);
            }
        }
    }

    /**
     * One timer step, in this order: item intake, then per-cauldron processing, then display sync
     * and occupant effects, then, every 20 ticks, meal ticks and a save.
     */
    private void tick() {
        ticks += 10;
        // Iterates over a copy because the map is changed during the loop.
        for (Item item : new ArrayList<>(items.values())) {
            Location location = item.getLocation();
            // Invalid items, items in unloaded chunks (chunk coordinates are block coordinates
            // shifted right by 4) and tagged output are dropped from tracking. Items in chunks
            // that load again are re-added by load().
            if (!item.isValid()
                    || !location.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)
                    || item.getPersistentDataContainer().has(OUTPUT)) {
                items.remove(item.getUniqueId());
                continue;
            }
            Block block = containing(location);
            if (block != null && !sealed(block)) {
                intake(block, item);
            }
        }

        // A copied entry list allows entries to be removed while iterating.
        for (Map.Entry<ContentsStore.Position, CauldronContents> entry : new ArrayList<>(contents.entrySet())) {
            Block block = entry.getKey().loadedBlock();
            // Cauldrons in unloaded chunks are skipped, but their state is kept.
            if (block == null) {
                continue;
            }
            CauldronContents state = entry.getValue();
            // The block is no longer a cauldron, for example after being broken or replaced. Its
            // ingredients and servings are dropped at the position and the entry is deleted.
            if (!cauldron(block)) {
                spill(block, state);
                contents.remove(entry.getKey());
                dirty = true;
                continue;
            }
            // Dye only exists in water. Once the cauldron runs dry, the colour and its remaining
            // uses are discarded.
            if (block.getType() != Material.WATER_CAULDRON && state.dye != null) {
                state.dye = null;
                state.uses = 0;
                dirty = true;
            }
            process(block, state);
            charcoal(block, state);
            if (state.dye != null && heated(block)) {
                dust(block.getLocation().clone().add(0.5, 1.15, 0.5), state.dye, 8, 0.15, 0.4);
            }
            // Entries with neither items nor dye are pruned, so pistons and other handlers stop
            // treating the position as managed.
            if (!state.hasItems() && state.dye == null) {
                contents.remove(entry.getKey());
                dirty = true;
            }
        }
        displays.sync(contents, ticks);
        occupants();
        // This is true on every second run, so meals are ticked and dirty state saved once per 20
        // ticks.
        if (ticks % 20 == 0) {
            long now = System.currentTimeMillis();
            for (Player player : Bukkit.getOnlinePlayers()) {
                meals.tick(player, now);
            }
            if (dirty) {
                save();
            }
        }
    }

    /**
     * Tries, in order: colouring the water with a dye, dyeing the item with the water, and
     * depositing the item as an ingredient. The first branch that applies returns. Plugin food
     * items are ignored.
     */
    private void intake(Block block, Item entity) {
        ItemStack stack = entity.getItemStack();
        if (Foods.id(stack) != null) {
            return;
        }
        ContentsStore.Position position = ContentsStore.Position.of(block);
        CauldronContents state = contents.get(position);
        boolean water = block.getType() == Material.WATER_CAULDRON;
        // isSimilar compares material and meta but not amount, so any item with custom meta is not
        // treated as a dye or ingredient.
        boolean ordinary = stack.isSimilar(new ItemStack(stack.getType()));

        if (water && ordinary) {
            DyeColor color = Dyeing.dye(stack.getType());
            if (color != null) {
                // A dye is refused while ingredients are present or when the water already has
                // that colour. A different colour replaces the old one and resets uses to 64.
                if (state != null && (state.hasItems() || state.dye == color)) {
                    return;
                }
                if (!allowed(block, "dye_water", entity)) {
                    return;
                }
                if (state == null) {
                    state = new CauldronContents();
                }
                state.dye = color;
                state.uses = 64;
                contents.put(position, state);
                // Only one dye item is consumed, whatever the stack size.
                remove(entity, 1);
                dirty = true;
                return;
            }
        }

        // Dyeing by drop works only when no ingredients are present. Dyed water spends one use per
        // item. Example: a stack of 10 with 3 uses left dyes 3 items and leaves 7 on the ground.
        // Plain water converts the whole stack for one water level.
        if (water && (state == null || !state.hasItems())) {
            ItemStack transformed = Dyeing.transform(stack, state == null ? null : state.dye);
            if (transformed != null) {
                int amount = state != null && state.dye != null
                        ? Math.min(stack.getAmount(), state.uses)
                        : stack.getAmount();
                if (!allowed(block, "dye_item", entity)) {
                    return;
                }
                if (state != null && state.dye != null) {
                    state.useDye(amount);
                } else if (!drain(block)) {
                    return;
                }
                transformed.setAmount(amount);
                remove(entity, amount);
                eject(block, transformed);
                dirty = true;
                return;
            }
        }

        if (ordinary && Recipes.ingredient(stack.getType())) {
            // Ingredients need water or a heat source, and a full cauldron refuses them.
            if (!water && !heated(block)) {
                return;
            }
            if (state != null && state.size() == CauldronContents.CAPACITY) {
                return;
            }
            if (!allowed(block, "deposit", entity)) {
                return;
            }
            if (state == null) {
                state = new CauldronContents();
                contents.put(position, state);
            }
            // deposit returns how many items fit, so any excess stays on the dropped entity.
            int accepted = state.deposit(stack.getType(), stack.getAmount());
            remove(entity, accepted);
            dirty = true;
        }
    }

    /**
     * Callers pass an amount no larger than the stack. Removing everything deletes the entity;
     * otherwise the stack shrinks.
     */
    private static void remove(Item item, int amount) {
        ItemStack stack = item.getItemStack();
        if (amount == stack.getAmount()) {
            item.remove();
            return;
        }
        stack.setAmount(stack.getAmount() - amount);
        item.setItemStack(stack);
    }

    private void process(Block block, CauldronContents state) {
        // Cooking.next chooses at most one step per run from the contents and the block
        // conditions.
        Cooking.Plan plan = Cooking.next(
                state,
                block.getType() == Material.WATER_CAULDRON,
                heated(block),
                sealed(block));
        if (plan == null || !allowed(block, plan.id(), null)) {
            return;
        }
        // Steps that need water drain one level first. The plan is applied only if that drain
        // succeeds, so a vetoed drain leaves the contents untouched.
        if (plan.water() > 0 && !drain(block)) {
            return;
        }
        plan.apply(state);
        plan.returns().forEach((material, amount) -> {
            // Returned honeycomb is ejected as WaxItems stacks rather than as plain honeycomb.
            if (material == Material.HONEYCOMB) {
                eject(block, WaxItems.create(amount));
            } else {
                eject(block, material, amount);
            }
        });
        // Candy is ejected at once instead of being kept as servings to collect, so the serving
        // fields are cleared.
        if (plan.food() != null && Foods.candy(plan.food())) {
            eject(block, Foods.create(plan.food()));
            state.food = null;
            state.servings = 0;
        }
        block.getWorld().playSound(block.getLocation(), Sound.BLOCK_BREWING_STAND_BREW, 0.5f, 1f);
        dirty = true;
    }

    private void charcoal(Block block, CauldronContents state) {
        // Charcoal burns only in a dry, heated, sealed cauldron with no servings, where the batch
        // would yield something.
        boolean working = block.getType() == Material.CAULDRON
                && heated(block)
                && sealed(block)
                && state.servings == 0
                && Charcoal.batch(state).output() > 0;
        if (!working) {
            // Progress resets as soon as any condition lapses.
            if (state.charcoalTicks > 0) {
                state.charcoalTicks = 0;
                dirty = true;
            }
            return;
        }
        state.charcoalTicks += 10;
        dirty = true;
        block.getWorld().spawnParticle(
                Particle.LARGE_SMOKE,
                block.getLocation().clone().add(0.5, 2.1, 0.5),
                5, 0.2, 0.1, 0.2, 0.02);
        // 1200 ticks is 120 runs of 10 ticks, or one minute. If the step is vetoed, progress is
        // capped at 1200 and retried on every run.
        if (state.charcoalTicks >= 1200 && allowed(block, "charcoal", null)) {
            Charcoal.Batch batch = Charcoal.batch(state);
            state.consume(batch.costs());
            state.charcoalTicks = 0;
            eject(block, Material.CHARCOAL, batch.output());
            block.getWorld().playSound(
                    block.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.7f, 1f);
            block.getWorld().spawnParticle(
                    Particle.CLOUD,
                    block.getLocation().clone().add(0.5, 2.1, 0.5),
                    30, 0.3, 0.3, 0.3, 0.02);
        } else {
            state.charcoalTicks = Math.min(state.charcoalTicks, 1200);
        }
    }

    /**
     * Lowers the water one level through a CauldronLevelChangeEvent so other plugins can veto it.
     * Example: level 3 becomes 2, and level 1 becomes an empty cauldron. Returns false when the
     * event is cancelled.
     */
    private boolean drain(Block block) {
        BlockState next = block.getState(true);
        Levelled level = (Levelled) next.getBlockData();
        if (level.getLevel() == 1) {
            next.setType(Material.CAULDRON);
        } else {
            level.setLevel(level.getLevel() - 1);
            next.setBlockData(level);
        }
        CauldronLevelChangeEvent event = new CauldronLevelChangeEvent(
                block, null, CauldronLevelChangeEvent.ChangeReason.UNKNOWN, next);
        ContentsStore.Position position = ContentsStore.Position.of(block);
        // Marks the position so fluid() does not cancel this drain. The finally block always
        // unmarks it.
        draining.add(position);
        try {
            if (!event.callEvent()) {
                return false;
            }
            // Forces the state the event ended with, without applying physics.
            if (!event.getNewState().update(true, false)) {
                throw new IllegalStateException("Could not update cauldron water at " + position);
            }
            return true;
        } finally {
            draining.remove(position);
        }
    }

    /**
     * Handles main-hand right clicks in priority order: sneak-retrieve, collect a serving, hand
     * dyeing, and otherwise a status message.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void interact(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (block == null || !cauldron(block)
                || event.getAction() != Action.RIGHT_CLICK_BLOCK
                || event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        CauldronContents state = contents.get(ContentsStore.Position.of(block));
        Player player = event.getPlayer();
        ItemStack hand = player.getInventory().getItemInMainHand();

        // Retrieval needs an empty hand, sneaking, and stored items.
        if (hand.getType().isAir() && player.isSneaking() && state != null && state.hasItems()) {
            if (!allowed(block, "retrieve", player)) {
                return;
            }
            event.setCancelled(true);
            // Bowls are checked before anything is handed out, so retrieval is all or nothing.
            // Prepaid food and creative mode skip the bowl requirement.
            if (state.servings > 0
                    && !Foods.prepaid(state.food)
                    && !player.getInventory().containsAtLeast(new ItemStack(Material.BOWL), state.servings)
                    && player.getGameMode() != GameMode.CREATIVE) {
                player.sendMessage(Component.text(
                        "Keep " + state.servings + " empty bowls in your inventory to retrieve all cooked servings.",
                        NamedTextColor.YELLOW));
                return;
            }
            // Returns the raw ingredients, then takes the bowls and gives one food item per
            // serving.
            state.ingredients.forEach((material, amount) -> give(player, new ItemStack(material, amount)));
            state.ingredients.clear();
            if (state.servings > 0) {
                if (!Foods.prepaid(state.food) && player.getGameMode() != GameMode.CREATIVE) {
                    player.getInventory().removeItem(new ItemStack(Material.BOWL, state.servings));
                }
                for (int i = 0; i < state.servings; i++) {
                    give(player, Foods.create(state.food));
                }
                state.servings = 0;
                state.food = null;
            }
            state.charcoalTicks = 0;
            displays.update(block, state, ticks);
            dirty = true;
            return;
        }

        // Prepaid food is collected with an empty hand, while other food needs a bowl in hand,
        // which is consumed.
        if (state != null && state.servings > 0
                && ((Foods.prepaid(state.food) && hand.getType().isAir())
                        || (!Foods.prepaid(state.food) && hand.getType() == Material.BOWL))) {
            if (!allowed(block, "collect", player)) {
                return;
            }
            event.setCancelled(true);
            if (!Foods.prepaid(state.food)) {
                takeHand(player);
            }
            give(player, Foods.create(state.food));
            // Taking the last serving clears the food type.
            if (--state.servings == 0) {
                state.food = null;
            }
            displays.update(block, state, ticks);
            dirty = true;
            return;
        }

        // Hand dyeing converts one item per click and uses one dye use, or one water level when
        // the water is undyed.
        if (block.getType() == Material.WATER_CAULDRON && !hand.getType().isAir()
                && (state == null || !state.hasItems()) && Foods.id(hand) == null) {
            ItemStack transformed = Dyeing.transform(hand, state == null ? null : state.dye);
            if (transformed != null) {
                if (!allowed(block, "dye_item", player)) {
                    return;
                }
                event.setCancelled(true);
                if (state != null && state.dye != null) {
                    state.useDye(1);
                } else if (!drain(block)) {
                    return;
                }
                transformed.setAmount(1);
                takeHand(player);
                give(player, transformed);
                dirty = true;
                return;
            }
        }

        // Other clicks on a filled cauldron are blocked and show its status instead.
        if (state != null && (state.hasItems() || state.dye != null)) {
            // Water buckets pass through so that fluid() decides whether the fill is allowed.
            if (hand.getType() == Material.WATER_BUCKET) {
                return;
            }
            // An empty bucket is let through only when the cauldron holds dyed water and no items.
            if (hand.getType() == Material.BUCKET && !state.hasItems()) {
                return;
            }
            event.setCancelled(true);
            player.sendActionBar(Component.text(
                    "Sneak-right-click with an empty hand to retrieve ingredients. "
                            + state.servings + " servings; " + state.uses + " dye uses.",
                    NamedTextColor.GOLD));
        }
    }

    /**
     * Creative players keep their item.
     */
    private static void takeHand(Player player) {
        if (player.getGameMode() == GameMode.CREATIVE) {
            return;
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        hand.setAmount(hand.getAmount() - 1);
        player.getInventory().setItemInMainHand(hand);
    }

    /**
     * Splits the stack by max stack size. Anything that does not fit is dropped at the player with
     * the OUTPUT tag so intake ignores it. Example: 20 of a 16-stack item is added as 16 and then
     * 4.
     */
    void give(Player player, ItemStack stack) {
        int left = stack.getAmount();
        while (left > 0) {
            ItemStack part = stack.clone();
            part.setAmount(Math.min(left, part.getMaxStackSize()));
            player.getInventory().addItem(part).values().forEach(remainder -> {
                Item item = player.getWorld().dropItem(player.getLocation(), remainder);
                item.getPersistentDataContainer().set(OUTPUT, PersistentDataType.BYTE, (byte) 1);
            });
            left -= part.getAmount();
        }
    }

    /**
     * Splits into max-size stacks. Example: 70 charcoal is ejected as 64 and then 6.
     */
    private void eject(Block block, Material material, int amount) {
        int max = material.getMaxStackSize();
        while (amount > 0) {
            int size = Math.min(max, amount);
            eject(block, new ItemStack(material, size));
            amount -= size;
        }
    }

    private void eject(Block block, ItemStack stack) {
        Item item = block.getWorld().dropItem(
                block.getLocation().clone().add(0.5, sealed(block) ? 2.2 : 1.2, 0.5), stack);
        item.getPersistentDataContainer().set(OUTPUT, PersistentDataType.BYTE, (byte) 1);
        item.setVelocity(new Vector(0.12, 0.2, 0));
        // Undoes any tracking that the spawn event did before the tag was set.
        items.remove(item.getUniqueId());
    }

    /**
     * Drops ingredients and servings; dye has no item form and is lost.
     */
    private void spill(Block block, CauldronContents state) {
        state.ingredients.forEach((material, amount) -> eject(block, material, amount));
        if (state.food != null) {
            for (int i = 0; i < state.servings; i++) {
                eject(block, Foods.create(state.food));
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void fluid(CauldronLevelChangeEvent event) {
        ContentsStore.Position position = ContentsStore.Position.of(event.getBlock());
        CauldronContents state = contents.get(position);
        // Positions without state, and the plugin's own drains, pass through unchanged.
        if (state == null || draining.contains(position)) {
            return;
        }
        // Adding water by bucket, by bottle or naturally is always allowed.
        if (event.getNewState().getType() == Material.WATER_CAULDRON && (
                event.getReason() == CauldronLevelChangeEvent.ChangeReason.BUCKET_EMPTY
                        || event.getReason() == CauldronLevelChangeEvent.ChangeReason.NATURAL_FILL
                        || event.getReason() == CauldronLevelChangeEvent.ChangeReason.BOTTLE_EMPTY)) {
            return;
        }
        // && binds tighter than ||, so a cauldron with items blocks every change. A dye-only
        // cauldron blocks everything except filling and emptying with a bucket.
        if (state.hasItems() || state.dye != null
                && event.getReason() != CauldronLevelChangeEvent.ChangeReason.BUCKET_FILL
                && event.getReason() != CauldronLevelChangeEvent.ChangeReason.BUCKET_EMPTY) {
            event.setCancelled(true);
            if (event.getEntity() instanceof Player player) {
                player.sendActionBar(Component.text(
                        "Retrieve the cauldron's contents first.", NamedTextColor.YELLOW));
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void breakBlock(BlockBreakEvent event) {
        CauldronContents state = contents.get(ContentsStore.Position.of(event.getBlock()));
        // Dye-only cauldrons can still be broken. The next tick then finds a non-cauldron and
        // removes the entry.
        if (state != null && state.hasItems()) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(Component.text(
                    "Empty the cauldron before breaking it.", NamedTextColor.YELLOW));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void explode(EntityExplodeEvent event) {
        protect(event.blockList());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void explode(BlockExplodeEvent event) {
        protect(event.blockList());
    }

    private void protect(List<Block> blocks) {
        // Removing a block from the explosion list keeps it intact.
        blocks.removeIf(block -> {
            CauldronContents state = contents.get(ContentsStore.Position.of(block));
            return state != null && state.hasItems();
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void piston(BlockPistonExtendEvent event) {
        // Any managed position blocks the piston, including dye-only cauldrons.
        if (event.getBlocks().stream().anyMatch(this::managed)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void piston(BlockPistonRetractEvent event) {
        if (event.getBlocks().stream().anyMatch(this::managed)) {
            event.setCancelled(true);
        }
    }

    private boolean managed(Block block) {
        return contents.containsKey(ContentsStore.Position.of(block));
    }

    /**
     * Applies entry effects to players and sheep inside cauldrons, then maintains trail particles
     * for online players.
     */
    private void occupants() {
        long now = System.currentTimeMillis();
        var present = new HashSet<UUID>();
        for (Map.Entry<ContentsStore.Position, CauldronContents> entry : contents.entrySet()) {
            Block block = entry.getKey().loadedBlock();
            CauldronContents state = entry.getValue();
            if (block == null || !cauldron(block)) {
                continue;
            }
            for (Entity entity : block.getWorld().getNearbyEntities(
                    block.getLocation().clone().add(0.5, 0.5, 0.5), 0.5, 0.6, 0.5)) {
                // The box query is coarse, so each entity must also resolve to this exact block
                // through containing().
                if (!(entity instanceof Player) && !(entity instanceof Sheep)
                        || !block.equals(containing(entity.getLocation()))) {
                    continue;
                }
                present.add(entity.getUniqueId());
                // put returns the previous cauldron. If it is the same one, the entity has not
                // just entered, so no effect repeats.
                if (entry.getKey().equals(occupants.put(entity.getUniqueId(), entry.getKey()))) {
                    continue;
                }
                if (entity instanceof Player player && state.count(Material.SUGAR) > 0
                        && heated(block) && allowed(block, "sugar_burn", player)) {
                    MealsListener.burn(player, now);
                }
                // Each dyeing costs one use. A sheep already of that colour is skipped without
                // spending one. A player instead gets a 60-second trail.
                if (state.dye != null && state.uses >= 1 && allowed(block, "dye_entity", entity)) {
                    if (entity instanceof Sheep sheep) {
                        if (sheep.getColor() == state.dye) {
                            continue;
                        }
                        sheep.setColor(state.dye);
                    } else if (entity instanceof Player player) {
                        player.getPersistentDataContainer().set(
                                TRAIL, PersistentDataType.STRING, state.dye.name());
                        player.getPersistentDataContainer().set(
                                TRAIL_UNTIL, PersistentDataType.LONG, now + 60_000);
                    }
                    state.useDye(1);
                    dirty = true;
                }
            }
        }
        // Entities that left are forgotten, so entering again triggers effects again.
        occupants.keySet().retainAll(present);

        var online = new HashSet<UUID>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            online.add(player.getUniqueId());
            PersistentDataContainer pdc = player.getPersistentDataContainer();
            // A missing expiry reads as 0 and counts as expired, so this also clears stray TRAIL
            // keys.
            if (pdc.getOrDefault(TRAIL_UNTIL, PersistentDataType.LONG, 0L) <= now) {
                pdc.remove(TRAIL);
                pdc.remove(TRAIL_UNTIL);
                lastTrail.remove(player.getUniqueId());
                continue;
            }
            Vector previous = lastTrail.put(player.getUniqueId(), player.getLocation().toVector());
            // Distance squared under 0.01 means the player moved less than 0.1 blocks, so no
            // particles are drawn.
            if (previous != null && previous.distanceSquared(player.getLocation().toVector()) < 0.01) {
                continue;
            }
            String color = pdc.get(TRAIL, PersistentDataType.STRING);
            if (color != null) {
                dust(player.getLocation().add(0, 0.2, 0), DyeColor.valueOf(color), 8, 0.2, 0.25);
            }
        }
        lastTrail.keySet().retainAll(online);
    }

    /**
     * Spawns dust in the dye's colour at size 1.2. width spreads the particles on x and z, and
     * height spreads them on y.
     */
    private static void dust(Location location, DyeColor color, int count, double width, double height) {
        location.getWorld().spawnParticle(
                Particle.DUST,
                location,
                count, width, height, width,
                new Particle.DustOptions(color.getColor(), 1.2f));
    }
}
