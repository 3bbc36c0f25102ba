// Server stand-in: an entity, valid while it is in its world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    /**
     * Stored only; nothing here moves the entity by its velocity or by gravity.
     */
    private Vector velocity = new Vector(0, 0, 0);
    private boolean persistent = true;
    private boolean invulnerable;
    private boolean gravity = true;

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public boolean isValid() {
        return getWorld().getEntities().contains(this);
    }

    public void remove() {
        getWorld().removeEntity(this);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }
}
