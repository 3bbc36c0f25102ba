// Server stand-in: a copy of a block's data that update() writes back.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockState {
    private final Block block;
    private BlockData data;

    public BlockState(Block block) {
        this.block = block;
        data = block.getBlockData();
    }

    public Material getType() {
        return data.getMaterial();
    }

    public void setType(Material type) {
        data = BlockData.of(type);
    }

    public BlockData getBlockData() {
        return data.clone();
    }

    public void setBlockData(BlockData next) {
        data = next.clone();
    }

    public boolean update(boolean force, boolean applyPhysics) {
        // Ignores both flags; it writes even over a changed block type.
        block.setBlockData(data);
        return true;
    }
}
