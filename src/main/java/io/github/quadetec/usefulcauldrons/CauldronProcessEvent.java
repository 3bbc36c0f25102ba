package io.github.quadetec.usefulcauldrons;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before every cauldron step. Another plugin that cancels it stops that step, and nothing is
 * spent.
 */
public class CauldronProcessEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Block block;
    private final String operation;
    private final Entity entity;
    private boolean cancelled;

    /**
     * The operation is a step id such as "deposit" or a recipe id; the entity is null for steps
     * that no entity causes.
     */
    public CauldronProcessEvent(Block block, String operation, Entity entity) {
        this.block = block;
        this.operation = operation;
        this.entity = entity;
    }

    public Block getBlock() {
        return block;
    }

    public String getOperation() {
        return operation;
    }

    public Entity getEntity() {
        return entity;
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
