/*
 * Applies the effects of cauldron foods when a player finishes eating one. It also enforces two
 * timed states stored as millisecond deadlines in the player's persistent data: immunity, which
 * cancels new potion effects, and burning, which replaces vanilla fire-tick damage with the damage
 * that tick deals. Two in-memory sets mark the brief moments when this class's own absorption or
 * burn damage must get past its own cancelling handlers. Both deadlines are cleared on death.
 */
package io.github.quadetec.usefulcauldrons;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

final class MealsListener implements Listener {

    /**
     * Both values are System.currentTimeMillis deadlines; a missing key reads as 0 and so counts
     * as inactive.
     */
    static final NamespacedKey IMMUNE = new NamespacedKey("usefulcauldrons", "immune_until");
    static final NamespacedKey BURN = new NamespacedKey("usefulcauldrons", "burn_until");

    private final UsefulCauldronsPlugin plugin;
    /**
     * Each set holds a player only during the apply or tick call that adds them, so the effect and
     * fireDamage handlers let exactly that change through.
     */
    private final Set<UUID> chocolateAbsorption = new HashSet<>();
    private final Set<UUID> burnDamage = new HashSet<>();

    MealsListener(UsefulCauldronsPlugin plugin) {
        this.plugin = plugin;
    }

    static boolean active(Player player, NamespacedKey key, long now) {
        return player.getPersistentDataContainer().getOrDefault(key, PersistentDataType.LONG, 0L) > now;
    }

    static void burn(Player player, long now) {
        // Burning lasts 20 seconds, and 400 fire ticks covers the same span at 20 ticks per
        // second.
        player.getPersistentDataContainer().set(BURN, PersistentDataType.LONG, now + 20_000L);
        player.setFireTicks(400);
    }

    /**
     * At MONITOR with ignoreCancelled, this handler sees only consumptions that no other handler
     * cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void consume(PlayerItemConsumeEvent event) {
        String id = Foods.id(event.getItem());
        if (id == null) {
            return;
        }

        // Applied on the next tick; skipped if the event was cancelled in the meantime.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (event.isCancelled()) {
                return;
            }
            Player player = event.getPlayer();
            // The player may have left or died in the tick between eating and this task running.
            if (!player.isOnline() || player.isDead()) {
                return;
            }

            // Non-candy foods have their use remainder removed in Foods.create, so the bowl is
            // given back here, except in creative mode.
            if (!Foods.candy(id) && player.getGameMode() != GameMode.CREATIVE) {
                plugin.give(player, new ItemStack(Material.BOWL));
            }
            apply(player, id, System.currentTimeMillis());
        });
    }

    void apply(Player player, String id, long now) {
        if (Foods.prepaid(id)) {
            // Prepaid drinks clear all effects and grant a short immunity to new ones.
            for (PotionEffect effect : player.getActivePotionEffects()) {
                player.removePotionEffect(effect.getType());
            }
            // Hot chocolate gives 8000 ms of immunity plus 2 absorption points; warm milk gives
            // 6000 ms only.
            boolean chocolate = id.equals("hot_chocolate");
            player.getPersistentDataContainer()
                    .set(IMMUNE, PersistentDataType.LONG, now + (chocolate ? 8_000 : 6_000));
            if (chocolate) {
                // The immunity just written would cancel this absorption. Putting the player in
                // the set lets the effect handler allow it, and the finally block removes them
                // even if absorption throws.
                chocolateAbsorption.add(player.getUniqueId());
                try {
                    Foods.absorption(player, 2D);
                } finally {
                    chocolateAbsorption.remove(player.getUniqueId());
                }
            }
            return;
        }

        if (id.equals("hearty_stew")) {
            // Fills the hunger bar even while immune.
            player.setFoodLevel(20);
            player.setSaturation(Math.max(player.getSaturation(), 12F));
        }

        // Immunity from an earlier drink stops every food effect below, while the hearty stew
        // hunger fill above still applies.
        if (active(player, IMMUNE, now)) {
            return;
        }

        if (Foods.candy(id)) {
            Foods.effect(player, PotionEffectType.SPEED, Foods.candySeconds(id));
            // Golden apple candy adds Regeneration II for 100 ticks (5 seconds) and 4 absorption
            // points on top of the speed.
            if (id.endsWith(":GOLDEN_APPLE")) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1));
                Foods.absorption(player, 4D);
            }
            return;
        }

        // Ids not in EFFECTS, such as suspicious stews, get null here and skip the generic effect.
        Foods.Effect effect = Foods.EFFECTS.get(id);
        if (effect != null) {
            Foods.effect(player, effect.type(), effect.seconds());
        }
        if (id.equals("golden_flavor")) {
            Foods.absorption(player, 5D);
        }
        if (id.equals("hearty_stew")) {
            Foods.absorption(player, 1D);
        }
        if (id.startsWith("suspicious:")) {
            // valueOf and the map lookup depend on Foods.id having checked the flower against
            // Recipes.FLOWERS before apply was reached.
            Recipes.Flower flower = Recipes.FLOWERS.get(Material.valueOf(id.substring("suspicious:".length())));
            player.addPotionEffect(new PotionEffect(flower.effect(), flower.ticks(), 0));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void effect(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // While immune, new effects are blocked except the absorption granted by hot chocolate itself.
        if (event.getNewEffect() != null && active(player, IMMUNE, System.currentTimeMillis())
                        && (!chocolateAbsorption.contains(player.getUniqueId())
                        || !event.getModifiedType().equals(PotionEffectType.ABSORPTION))) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void fireDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // While burning, vanilla fire-tick damage is suppressed; only damage dealt by tick() passes.
        if (event.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK
                && active(player, BURN, System.currentTimeMillis())
                && !burnDamage.contains(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * Removing both deadlines on death keeps immunity and burning from carrying over to the
     * respawned player.
     */
    @EventHandler
    public void death(PlayerDeathEvent event) {
        event.getPlayer().getPersistentDataContainer().remove(IMMUNE);
        event.getPlayer().getPersistentDataContainer().remove(BURN);
    }

    /**
     * Keeps a burning player on fire and deals two points of fire damage unless they are
     * fire resistant, in creative or in spectator mode.
     */
    void tick(Player player, long now) {
        if (!active(player, BURN, now) || player.isDead()) {
            return;
        }
        // Fire ticks are reset to 40 on every call while the deadline holds, so the flames go out
        // about two seconds after the last call.
        player.setFireTicks(40);
        if (player.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)
                || player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }

        // Marking the player lets fireDamage pass this one hit despite the active burn; the
        // finally block clears the mark even if damage throws.
        burnDamage.add(player.getUniqueId());
        try {
            player.damage(2D, DamageSource.builder(DamageType.ON_FIRE).build());
        } finally {
            burnDamage.remove(player.getUniqueId());
        }
    }
}
