/*
 * Chooses at most one recipe for a cauldron from its contents and its water, heat and seal flags,
 * and describes it as a Plan. A Plan lists the ingredients to consume, the food and servings it
 * leaves, the items it returns, and the water and dye uses it takes; apply only updates the
 * contents, leaving returns and water to the caller. Checks run in a fixed order, so earlier
 * recipes win.
 */
package io.github.quadetec.usefulcauldrons;

import java.util.Map;

import org.bukkit.Material;

/** Picks the next cauldron recipe for the current contents. */
final class Cooking {
  record Plan(
      String id,
      String food,
      int servings,
      Map<Material, Integer> costs,
      Map<Material, Integer> returns,
      int water,
      int dye) {
    void apply(CauldronContents state) {
      state.consume(costs);
      if (dye > 0) {
        state.useDye(dye);
      }
      if (food != null) {
        state.food = food;
        state.servings = servings;
      }
    }
  }

  /**
   * Returns the one recipe that can run now, or null. Dyed water only makes concrete.
   */
  static Plan next(CauldronContents state, boolean water, boolean heated, boolean sealed) {
    if (sealed) {
      return null;
    }
    // Dyed water needs no heat: 4 sand, 4 gravel and 8 dye uses make 8 concrete of the dye's
    // colour, so a red dye gives RED_CONCRETE.
    if (water && state.dye != null) {
      if (state.count(Material.SAND) < 4
          || state.count(Material.GRAVEL) < 4
          || state.uses < 8) {
        return null;
      }
      return new Plan(
          "dyed_concrete",
          null,
          0,
          Map.of(Material.SAND, 4, Material.GRAVEL, 4),
          Map.of(Material.valueOf(state.dye.name() + "_CONCRETE"), 8),
          0,
          8);
    }
    if (!heated) {
      return null;
    }
    // Hot chocolate only starts from a full 4-serving batch of warm milk; any other served food,
    // or warm milk with fewer servings, stops new recipes at the check below.
    if ("warm_milk".equals(state.food) && state.servings == 4) {
      Map<Material, Integer> costs = Recipes.CHOCOLATE.match(state);
      return costs == null
          ? null
          : new Plan("hot_chocolate", "hot_chocolate", 4, costs, Map.of(), 0, 0);
    }
    if (state.servings > 0) {
      return null;
    }
    if (water) {
      for (Recipes.Recipe recipe : Recipes.STEWS) {
        Map<Material, Integer> costs = recipe.match(state);
        if (costs != null) {
          return new Plan(recipe.food(), recipe.food(), recipe.servings(), costs, Map.of(), 1, 0);
        }
      }
    } else {
      Map<Material, Integer> wax = Recipes.WAX.match(state);
      if (wax != null) {
        return new Plan("render_wax", null, 0, wax, Map.of(Material.HONEYCOMB, 1), 0, 0);
      }
      Map<Material, Integer> extraction = Recipes.HONEY.match(state);
      if (extraction != null) {
        return new Plan(
            "extract_honey",
            null,
            0,
            extraction,
            Map.of(Material.HONEYCOMB, 1, Material.HONEY_BOTTLE, 1),
            0,
            0);
      }
      Map<Material, Integer> milk = Recipes.MILK.match(state);
      if (milk != null) {
        return new Plan("warm_milk", "warm_milk", 4, milk, Map.of(Material.BUCKET, 1), 0, 0);
      }
      // Material.values() has a fixed enum order, so the first candy material present wins; honey
      // is used over sugar once at least 12 bottles are there, and 12 empty bottles are returned.
      for (Material material : Material.values()) {
        if (!Recipes.CANDY.contains(material) || state.count(material) < 1) {
          continue;
        }
        boolean honey = state.count(Material.HONEY_BOTTLE) >= 12;
        if (honey || state.count(Material.SUGAR) >= 26) {
          return new Plan(
              "candy",
              (honey ? "honey:" : "candy:") + material.name(),
              1,
              Map.of(material, 1, honey ? Material.HONEY_BOTTLE : Material.SUGAR, honey ? 12 : 26),
              honey ? Map.of(Material.GLASS_BOTTLE, 12) : Map.of(),
              0,
              0);
        }
      }
    }
    return null;
  }
}
