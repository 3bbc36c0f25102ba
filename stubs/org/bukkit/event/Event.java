// Server stand-in: an event, passed to the handlers registered in its HandlerList.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();

    /** Runs the handlers; false when a cancellable event ends up cancelled. */
    public boolean callEvent() {
        getHandlers().call(this);
        return !(this instanceof Cancellable cancellable && cancellable.isCancelled());
    }
}
