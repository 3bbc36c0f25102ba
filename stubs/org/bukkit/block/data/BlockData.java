// Server stand-in: a block's material and state.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData implements Cloneable {
    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    /** New data for a material: a water cauldron is full, a campfire is lit. */
    public static BlockData of(Material material) {
        return switch (material) {
            case WATER_CAULDRON -> new Levelled(material, 3);
            case CAMPFIRE, SOUL_CAMPFIRE -> new Lightable(material, true);
            default -> new BlockData(material);
        };
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    public BlockData clone() {
        try {
            return (BlockData) super.clone();
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }
}
