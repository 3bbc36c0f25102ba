// Server stand-in: fired when a cauldron's water level is about to change; getNewState() is the
// block after the change.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CauldronLevelChangeEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Holds five of Bukkit's reasons; others such as BOTTLE_FILL and EXTINGUISH do not exist here.
     */
    public enum ChangeReason {
        BUCKET_FILL, BUCKET_EMPTY, BOTTLE_EMPTY, NATURAL_FILL, UNKNOWN
    }

    private final Block block;
    private final Entity entity;
    private final ChangeReason reason;
    private final BlockState newState;
    private boolean cancelled;

    public CauldronLevelChangeEvent(Block block, Entity entity, ChangeReason reason, BlockState newState) {
        this.block = block;
        this.entity = entity;
        this.reason = reason;
        this.newState = newState;
    }

    public Block getBlock() {
        return block;
    }

    public Entity getEntity() {
        return entity;
    }

    public ChangeReason getReason() {
        return reason;
    }

    public BlockState getNewState() {
        return newState;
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
