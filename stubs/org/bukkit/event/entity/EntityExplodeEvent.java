// Server stand-in: fired when an entity explodes; blockList() is what it destroys.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable in this stub, unlike Bukkit, where EntityExplodeEvent implements Cancellable.
 */
public class EntityExplodeEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final List<Block> blocks;

    public EntityExplodeEvent(List<Block> blocks) {
        this.blocks = blocks;
    }

    public List<Block> blockList() {
        return blocks;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
