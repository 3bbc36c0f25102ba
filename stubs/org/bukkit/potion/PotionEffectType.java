// Server stand-in: the effect types the plug-in names.
package org.bukkit.potion;

import java.util.Locale;

import org.bukkit.NamespacedKey;

/**
 * Only these types exist here, while Bukkit has many more.
 */
public enum PotionEffectType {
    REGENERATION, SPEED, NIGHT_VISION, FIRE_RESISTANCE, STRENGTH, WATER_BREATHING, ABSORPTION,
    SATURATION, BLINDNESS, WEAKNESS, JUMP_BOOST, POISON, WITHER, NAUSEA;

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
