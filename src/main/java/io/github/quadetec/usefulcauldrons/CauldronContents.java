/*
 * Holds one cauldron's ingredient counts, dye and remaining dye uses, a cooked food with its
 * servings, and a charcoal timer. Deposits are clipped to a 4096-item total across all
 * ingredients, consumption is all-or-nothing, and the dye clears once its uses reach zero.
 */
package io.github.quadetec.usefulcauldrons;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.DyeColor;
import org.bukkit.Material;

/** Mutable state for one cauldron. */
final class CauldronContents {
  static final int CAPACITY = 4096;

  final Map<Material, Integer> ingredients = new EnumMap<>(Material.class);
  DyeColor dye;
  int uses;
  String food;
  int servings;
  int charcoalTicks;

  int count(Material material) {
    return ingredients.getOrDefault(material, 0);
  }

  int size() {
    return ingredients.values().stream().mapToInt(Integer::intValue).sum();
  }

  int deposit(Material material, int amount) {
    if (amount < 1) {
      throw new IllegalArgumentException("Deposit amount must be positive");
    }
    // With 4090 items stored, depositing 10 accepts 6; a full cauldron accepts 0 and leaves the
    // map unchanged.
    int accepted = Math.min(amount, CAPACITY - size());
    if (accepted > 0) {
      ingredients.merge(material, accepted, Integer::sum);
    }
    return accepted;
  }

  void consume(Map<Material, Integer> costs) {
    if (costs.entrySet().stream()
        .anyMatch(entry -> count(entry.getKey()) < entry.getValue() || entry.getValue() < 1)) {
      throw new IllegalArgumentException("Insufficient cauldron ingredients");
    }
    costs.forEach(
        (material, amount) -> {
          int left = count(material) - amount;
          // Emptied entries are removed so hasItems stays accurate and a saved file never holds an
          // amount below 1, which load rejects.
          if (left == 0) {
            ingredients.remove(material);
          } else {
            ingredients.put(material, left);
          }
        });
  }

  void useDye(int amount) {
    if (amount < 1 || amount > uses) {
      throw new IllegalArgumentException("Insufficient dye");
    }
    uses -= amount;
    if (uses == 0) {
      dye = null;
    }
  }

  boolean hasItems() {
    return !ingredients.isEmpty() || servings > 0;
  }
}
