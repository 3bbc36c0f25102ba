// Server stand-in: an entity that shows an item stack; nothing is rendered.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

public class ItemDisplay extends Entity {
    public enum ItemDisplayTransform {
        NONE, FIXED
    }

    private ItemStack stack;
    private ItemDisplayTransform transform = ItemDisplayTransform.NONE;
    private Transformation transformation;
    private float viewRange;
    private float width;
    private float height;
    private float shadowRadius;
    private int interpolationDuration;
    private int interpolationDelay;

    /**
     * Throws until a stack is set; Bukkit returns a copy of air then.
     */
    public ItemStack getItemStack() {
        return stack.clone();
    }

    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    public void setItemDisplayTransform(ItemDisplayTransform transform) {
        this.transform = transform;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public void setViewRange(float viewRange) {
        this.viewRange = viewRange;
    }

    public void setDisplayWidth(float width) {
        this.width = width;
    }

    public void setDisplayHeight(float height) {
        this.height = height;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setInterpolationDuration(int ticks) {
        interpolationDuration = ticks;
    }

    public void setInterpolationDelay(int ticks) {
        interpolationDelay = ticks;
    }
}
