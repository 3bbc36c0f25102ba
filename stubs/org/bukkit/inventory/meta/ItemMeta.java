// Server stand-in: an item's name, lore, model and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component itemName;
    private List<Component> lore;
    private NamespacedKey itemModel;
    private PersistentDataContainer data = new PersistentDataContainer();

    /** New meta for a material: leather armour gets LeatherArmorMeta. */
    public static ItemMeta of(Material material) {
        // Only materials whose names start with LEATHER_ get a subclass here, while Bukkit's item
        // factory picks among many meta types by material.
        return material.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new ItemMeta();
    }

    public void itemName(Component itemName) {
        this.itemName = itemName;
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && meta.getClass() == getClass()
                && Objects.equals(itemName, meta.itemName) && Objects.equals(lore, meta.lore)
                && Objects.equals(itemModel, meta.itemModel) && data.equals(meta.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(itemName, lore, itemModel, data);
    }
}
