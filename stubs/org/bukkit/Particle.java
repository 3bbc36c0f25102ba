// Server stand-in: the particles the plug-in spawns.
package org.bukkit;

public enum Particle {
    DUST, LARGE_SMOKE, CLOUD;

    public record DustOptions(Color color, float size) {
    }
}
