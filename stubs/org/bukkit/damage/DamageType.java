// Server stand-in: the kinds of damage the plug-in deals.
package org.bukkit.damage;

public enum DamageType {
    ON_FIRE
}
