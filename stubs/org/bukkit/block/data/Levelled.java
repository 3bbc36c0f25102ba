// Server stand-in: a water cauldron's level, 1 to 3.
package org.bukkit.block.data;

import org.bukkit.Material;

public class Levelled extends BlockData {
    private int level;

    public Levelled(Material material, int level) {
        super(material);
        setLevel(level);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        // Fixed range; Bukkit checks each block's own limits.
        if (level < 1 || level > 3) {
            throw new IllegalArgumentException("Level out of range: " + level);
        }
        this.level = level;
    }
}
