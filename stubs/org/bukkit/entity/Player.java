// Server stand-in: a player made by the host (a name, op or not). Messages and action bars sent
// to it are kept; click() and eat() act as the player would.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.damage.DamageSource;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender {
    public final List<Component> messages = new ArrayList<>();
    public final List<Component> actionBars = new ArrayList<>();
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private double health = 20;
    private double absorption;
    private int foodLevel = 20;
    private float saturation = 5;
    private int fireTicks;

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isOnline() {
        return isValid();
    }

    public boolean isDead() {
        return health <= 0;
    }

    public double getHealth() {
        return health;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Any permission gets the op flag in this stub, unlike Bukkit, where the answer depends on
        // the permission itself, its default and any attachments.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(Component.text(message));
    }

    public void sendMessage(Component message) {
        messages.add(message);
    }

    public void sendActionBar(Component message) {
        actionBars.add(message);
    }

    /** Fires EntityPotionEffectEvent; false when it was cancelled. */
    public boolean addPotionEffect(PotionEffect effect) {
        if (!new EntityPotionEffectEvent(this, effect).callEvent()) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public double getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(double absorption) {
        this.absorption = absorption;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    /** Fires EntityDamageEvent (fire damage has the cause FIRE_TICK); at no health the player dies. */
    public void damage(double amount, DamageSource source) {
        // The source is ignored here: every call fires with cause FIRE_TICK, and absorption is
        // never spent first. Bukkit instead takes the cause from the source and uses up absorption
        // before health.
        if (isDead() || !new EntityDamageEvent(this, EntityDamageEvent.DamageCause.FIRE_TICK).callEvent()) {
            return;
        }
        health = Math.max(0, health - amount);
        if (isDead()) {
            new PlayerDeathEvent(this).callEvent();
        }
    }

    /** Right-clicks the block with the main hand. */
    public boolean click(Block block) {
        return new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND).callEvent();
    }

    /** Eats the item in the main hand: fires PlayerItemConsumeEvent and takes one unless cancelled. */
    public void eat() {
        ItemStack food = inventory.getItemInMainHand();
        if (new PlayerItemConsumeEvent(this, food).callEvent()) {
            food.setAmount(food.getAmount() - 1);
            inventory.setItemInMainHand(food);
        }
    }
}
