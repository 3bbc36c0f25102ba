// Server stand-in: a point or motion in three dimensions.
package org.bukkit.util;

public record Vector(double x, double y, double z) {
    public double distanceSquared(Vector other) {
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }
}
