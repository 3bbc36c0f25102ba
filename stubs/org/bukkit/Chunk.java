// Server stand-in: a chunk is a 16 by 16 column of a world, named by its chunk coordinates.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

public record Chunk(World world, int x, int z) {
    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(entity -> entity.getLocation().getBlockX() >> 4 == x
                        && entity.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }
}
