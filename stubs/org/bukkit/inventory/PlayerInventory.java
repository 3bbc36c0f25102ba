// Server stand-in: a player's 36 slots; the main hand is the first.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    /**
     * Only 36 slots, with the main hand fixed at slot 0. In Bukkit, armour and off hand are slots
     * too, and the held slot is whichever hotbar slot is selected, which can change.
     */
    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack getItemInMainHand() {
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0].clone();
    }

    public void setItemInMainHand(ItemStack item) {
        slots[0] = item == null || item.getType().isAir() || item.getAmount() < 1 ? null : item.clone();
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index].clone();
            for (boolean empty : new boolean[] {false, true}) {
                for (int slot = 0; slot < slots.length && item.getAmount() > 0; slot++) {
                    if (empty != (slots[slot] == null) || !empty && !slots[slot].isSimilar(item)) {
                        continue;
                    }
                    if (empty) {
                        slots[slot] = item.clone();
                        slots[slot].setAmount(0);
                    }
                    int moved = Math.min(item.getAmount(), slots[slot].getMaxStackSize() - slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            if (item.getAmount() > 0) {
                left.put(index, item);
            }
        }
        return left;
    }

    /** Takes similar stacks; returns what could not be taken, by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index].clone();
            for (int slot = 0; slot < slots.length && item.getAmount() > 0; slot++) {
                if (slots[slot] != null && slots[slot].isSimilar(item)) {
                    int taken = Math.min(item.getAmount(), slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() - taken);
                    item.setAmount(item.getAmount() - taken);
                    if (slots[slot].getAmount() == 0) {
                        slots[slot] = null;
                    }
                }
            }
            if (item.getAmount() > 0) {
                left.put(index, item);
            }
        }
        return left;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int count = 0;
        for (ItemStack slot : slots) {
            if (slot != null && slot.isSimilar(item)) {
                count += slot.getAmount();
            }
        }
        return count >= amount;
    }
}
