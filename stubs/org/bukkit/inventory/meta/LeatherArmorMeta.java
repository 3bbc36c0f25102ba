// Server stand-in: leather armour's dye colour; null is the undyed colour.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
    private Color color;

    public Color getColor() {
        // An undyed item gives null here, unlike Bukkit, which returns the default leather colour.
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(color, ((LeatherArmorMeta) other).color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), color);
    }
}
