/*
 * Maps burnable materials to input-to-charcoal ratios and turns a cauldron's ingredients into one
 * burn batch. ratio checks tags from logs down to plants in a fixed order and falls back to a
 * fixed material list; batch uses it to take whole multiples of each burnable ingredient and sum
 * the charcoal they yield.
 */
package io.github.quadetec.usefulcauldrons;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Tag;

/** Charcoal yields for burnable cauldron ingredients. */
final class Charcoal {
  /** Number of input items that yield the given number of charcoal. */
  record Ratio(int input, int output) {}

  /** Ingredient costs and total charcoal output of one batch. */
  record Batch(Map<Material, Integer> costs, int output) {}

  static Ratio ratio(Material material) {
    // The first matching tag wins, so a material in two tags gets the earlier ratio; logs double,
    // with 1 log giving 2 charcoal.
    return Tag.LOGS.isTagged(material)
        ? new Ratio(1, 2)
        : Tag.PLANKS.isTagged(material) || Tag.WOODEN_STAIRS.isTagged(material)
            ? new Ratio(2, 1)
            : Tag.WOODEN_SLABS.isTagged(material)
                ? new Ratio(4, 1)
                : Tag.WOODEN_FENCES.isTagged(material)
                        || Tag.FENCE_GATES.isTagged(material)
                        || Tag.WOODEN_DOORS.isTagged(material)
                        || Tag.WOODEN_TRAPDOORS.isTagged(material)
                    ? new Ratio(2, 1)
                    : Tag.LEAVES.isTagged(material)
                            || Tag.FLOWERS.isTagged(material)
                            || Tag.SAPLINGS.isTagged(material)
                        ? new Ratio(4, 1)
                        : switch (material) {
                          case STICK,
                              BAMBOO,
                              SUGAR_CANE,
                              PAPER,
                              VINE,
                              SHORT_GRASS,
                              FERN,
                              DEAD_BUSH,
                              HANGING_ROOTS,
                              MANGROVE_ROOTS,
                              BROWN_MUSHROOM,
                              RED_MUSHROOM,
                              WHEAT,
                              KELP,
                              DRIED_KELP,
                              CARROT,
                              POTATO,
                              BEETROOT,
                              SWEET_BERRIES,
                              GLOW_BERRIES -> new Ratio(4, 1);
                          case WHEAT_SEEDS,
                              MELON_SEEDS,
                              PUMPKIN_SEEDS,
                              BEETROOT_SEEDS,
                              TORCHFLOWER_SEEDS -> new Ratio(8, 1);
                          // Null marks a material that does not burn; batch skips it.
                          default -> null;
                        };
  }

  /** Converts every whole multiple of each burnable ingredient's ratio. */
  static Batch batch(CauldronContents contents) {
    EnumMap<Material, Integer> costs = new EnumMap<>(Material.class);
    int output = 0;
    for (Map.Entry<Material, Integer> entry : contents.ingredients.entrySet()) {
      Ratio ratio = ratio(entry.getKey());
      if (ratio == null) {
        continue;
      }
      // Integer division drops remainders: 11 planks at 2:1 give 5 batches, costing 10 planks for
      // 5 charcoal, and 1 plank stays; 7 wheat seeds at 8:1 give no batch and no cost entry.
      int batches = entry.getValue() / ratio.input();
      if (batches > 0) {
        // Partial extra inputs remain visible and combine with future deposits instead of burning.
        costs.put(entry.getKey(), batches * ratio.input());
        output += batches * ratio.output();
      }
    }
    // Costs are empty and output is 0 when no burnable ingredient fills a whole batch.
    return new Batch(costs, output);
  }
}
