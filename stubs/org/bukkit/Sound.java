// Server stand-in: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_BREWING_STAND_BREW, BLOCK_FIRE_EXTINGUISH
}
