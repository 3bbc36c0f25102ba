// Server stand-in: a stack of one material with its meta and data components.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;
    private Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        Integer max = getData(DataComponentTypes.MAX_STACK_SIZE);
        return max != null ? max : type.getMaxStackSize();
    }

    /** The same type, meta and data components; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && getItemMeta().equals(other.getItemMeta())
                && components.equals(other.components);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            copy.components = new HashMap<>(components);
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(ItemMeta.of(type));
    }

    /** A copy of the meta, or new meta for the type. */
    public ItemMeta getItemMeta() {
        // Air still gets meta here, unlike Bukkit, where getItemMeta gives null for air.
        return meta == null ? ItemMeta.of(type) : meta.clone();
    }

    public boolean editMeta(Consumer<? super ItemMeta> editor) {
        return editMeta(ItemMeta.class, editor);
    }

    public <M extends ItemMeta> boolean editMeta(Class<M> metaType, Consumer<? super M> editor) {
        ItemMeta edited = getItemMeta();
        if (!metaType.isInstance(edited)) {
            return false;
        }
        editor.accept(metaType.cast(edited));
        meta = edited;
        return true;
    }

    public <T> T getData(DataComponentType<T> component) {
        return component.type().cast(components.get(component));
    }

    public <T> void setData(DataComponentType<T> component, T value) {
        components.put(component, value);
    }

    public void unsetData(DataComponentType<?> component) {
        components.remove(component);
    }
}
