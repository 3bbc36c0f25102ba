// Server stand-in: fired when an effect is added to an entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class EntityPotionEffectEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity entity;
    private final PotionEffect newEffect;
    private boolean cancelled;

    public EntityPotionEffectEvent(Entity entity, PotionEffect newEffect) {
        this.entity = entity;
        this.newEffect = newEffect;
    }

    public Entity getEntity() {
        return entity;
    }

    public PotionEffect getNewEffect() {
        return newEffect;
    }

    /**
     * Throws for a null new effect; Bukkit keeps the type apart, so removals still report it.
     */
    public PotionEffectType getModifiedType() {
        return newEffect.getType();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
