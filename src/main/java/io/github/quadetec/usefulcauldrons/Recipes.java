/*
 * Holds the cauldron cooking tables: recipes made of ingredients, where each ingredient needs an
 * amount that can be filled from any mix of its alternative materials, and a flower table that
 * maps flowers to a potion effect and a tick count. Recipe.match checks a CauldronContents against
 * one recipe and returns what it would consume. All tables are built once, during static
 * initialization and in field order; FLOWERS must come before STEWS because stews() reads it.
 * ingredient() tells whether a material is used by any of these tables or has a Charcoal.ratio.
 */
package io.github.quadetec.usefulcauldrons;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.potion.PotionEffectType;

final class Recipes {

    /**
     * The amount can be split across alternatives, so an amount of 2 with RED_MUSHROOM and
     * BROWN_MUSHROOM is met by one of each.
     */
    record Ingredient(int amount, List<Material> alternatives) {
        Ingredient(int amount, Material... alternatives) {
            this(amount, List.of(alternatives));
        }
    }

    record Recipe(String food, int servings, List<Ingredient> ingredients) {

        // Amount of each material the recipe would consume, or null if the contents are insufficient.
        Map<Material, Integer> match(CauldronContents contents) {
            // Tracks how much of each material earlier ingredients have already claimed, so one
            // stack is not counted twice when two ingredients can use the same material.
            var costs = new EnumMap<Material, Integer>(Material.class);
            for (var ingredient : ingredients) {
                int needed = ingredient.amount();
                // Alternatives are drawn in list order, so earlier ones are used up first.
                for (var material : ingredient.alternatives()) {
                    // Takes what remains of this material after earlier claims, capped at what is
                    // still needed. For speedy_stew with no rabbit and 3 cod, rabbit gives min(1,
                    // 0) = 0 and is skipped, then cod gives min(1, 3) = 1.
                    int take = Math.min(
                            needed,
                            contents.count(material) - costs.getOrDefault(material, 0)
                    );
                    if (take > 0) {
                        costs.merge(material, take, Integer::sum);
                        needed -= take;
                    }
                }
                // Fails at the first ingredient that cannot be filled. A recipe with no
                // ingredients returns an empty map.
                if (needed > 0)
                    return null;
            }
            return costs;
        }
    }

    record Flower(PotionEffectType effect, int ticks) {
    }

    /**
     * Must stay above STEWS, because stews() reads FLOWERS while STEWS is being initialized.
     */
    static final Map<Material, Flower> FLOWERS = flowers();

    static final List<Recipe> STEWS = stews();

    /**
     * Yields 4 servings from one milk bucket, four bowls and one blaze powder.
     */
    static final Recipe MILK = recipe(
            "warm_milk", 4,
            one(Material.MILK_BUCKET), new Ingredient(4, Material.BOWL), one(Material.BLAZE_POWDER)
    );
    static final Recipe CHOCOLATE = recipe(
            "hot_chocolate", 4,
            new Ingredient(6, Material.COCOA_BEANS), new Ingredient(2, Material.SUGAR)
    );

    /**
     * WAX and HONEY declare zero servings. WAX accepts either beef or porkchop for its first
     * ingredient.
     */
    static final Recipe WAX = recipe(
            "render_wax", 0,
            one(Material.BEEF, Material.PORKCHOP), one(Material.GUNPOWDER)
    );
    static final Recipe HONEY = recipe(
            "extract_honey", 0,
            one(Material.HONEYCOMB), one(Material.GLASS_BOTTLE)
    );

    /**
     * Used only by ingredient() in this code, to accept these materials in a cauldron.
     */
    static final Set<Material> CANDY = Set.of(
            Material.APPLE, Material.SWEET_BERRIES, Material.CARROT,
            Material.MELON_SLICE, Material.GOLDEN_APPLE,
            Material.GLISTERING_MELON_SLICE, Material.GOLDEN_CARROT,
            Material.PUMPKIN, Material.CHORUS_FRUIT
    );

    static Ingredient one(Material... alternatives) {
        return new Ingredient(1, alternatives);
    }

    static Recipe recipe(String food, int servings, Ingredient... ingredients) {
        return new Recipe(food, servings, List.of(ingredients));
    }

    /**
     * Adds recipes in a fixed order and returns them as an unmodifiable list.
     */
    static List<Recipe> stews() {
        var recipes = new ArrayList<Recipe>();

        recipes.add(recipe(
                "golden_flavor", 2,
                one(Material.GOLDEN_APPLE), one(Material.GOLDEN_CARROT),
                one(Material.GLOW_BERRIES, Material.COCOA_BEANS), one(Material.BLAZE_POWDER)
        ));
        recipes.add(recipe(
                "speedy_stew", 2,
                one(Material.RABBIT, Material.COD, Material.SALMON, Material.TROPICAL_FISH,
                        Material.PUFFERFISH),
                one(Material.NETHER_WART), one(Material.CARROT), one(Material.SWEET_BERRIES),
                one(Material.BLAZE_POWDER)
        ));
        recipes.add(recipe(
                "carrota_stew", 2,
                new Ingredient(4, Material.GOLDEN_CARROT), one(Material.SHORT_GRASS),
                one(Material.SPIDER_EYE), one(Material.NETHER_WART), one(Material.BLAZE_POWDER)
        ));
        recipes.add(recipe(
                "spicy_chilli", 2,
                one(Material.BEEF), one(Material.BEETROOT), one(Material.DRIED_KELP),
                one(Material.GUNPOWDER), one(Material.MAGMA_CREAM), one(Material.NETHER_WART),
                one(Material.BLAZE_POWDER)
        ));
        recipes.add(recipe(
                "hearty_stew", 2,
                one(Material.BEEF), one(Material.PORKCHOP), one(Material.MUTTON), one(Material.PUMPKIN),
                one(Material.POTATO), one(Material.NETHER_WART), new Ingredient(2, Material.BLAZE_POWDER)
        ));
        recipes.add(recipe(
                "fish_soup", 2,
                one(Material.COD), one(Material.SALMON), one(Material.CARROT),
                one(Material.SHORT_GRASS), one(Material.VINE), one(Material.NETHER_WART),
                one(Material.BLAZE_POWDER)
        ));
        // Adds one suspicious stew per flower, named after the enum constant, such as
        // "suspicious:POPPY". Their order among themselves follows FLOWERS iteration, which
        // Map.copyOf leaves unspecified.
        for (var flower : FLOWERS.keySet()) {
            recipes.add(recipe(
                    "suspicious:" + flower.name(), 2,
                    one(Material.RED_MUSHROOM), one(Material.BROWN_MUSHROOM), one(flower)
            ));
        }
        recipes.add(recipe(
                "rabbit_stew", 2,
                one(Material.COOKED_RABBIT), one(Material.CARROT), one(Material.BAKED_POTATO),
                one(Material.RED_MUSHROOM, Material.BROWN_MUSHROOM)
        ));
        recipes.add(recipe(
                "beetroot_soup", 2,
                new Ingredient(6, Material.BEETROOT)
        ));
        recipes.add(recipe(
                "mushroom_stew", 2,
                one(Material.RED_MUSHROOM), one(Material.BROWN_MUSHROOM)
        ));

        // List.copyOf returns an unmodifiable list, so STEWS cannot be changed after
        // initialization.
        return List.copyOf(recipes);
    }

    /**
     * Builds the flower table. The LinkedHashMap is copied with Map.copyOf, so the resulting map
     * is unmodifiable and keeps no insertion order.
     */
    static Map<Material, Flower> flowers() {
        var flowers = new LinkedHashMap<Material, Flower>();
        flowers.put(Material.DANDELION, new Flower(PotionEffectType.SATURATION, 7));
        flowers.put(Material.BLUE_ORCHID, new Flower(PotionEffectType.SATURATION, 7));
        flowers.put(Material.POPPY, new Flower(PotionEffectType.NIGHT_VISION, 100));
        flowers.put(Material.TORCHFLOWER, new Flower(PotionEffectType.NIGHT_VISION, 100));
        flowers.put(Material.ALLIUM, new Flower(PotionEffectType.FIRE_RESISTANCE, 60));
        flowers.put(Material.AZURE_BLUET, new Flower(PotionEffectType.BLINDNESS, 160));
        // All four tulips share the same weakness effect and duration.
        for (var tulip : List.of(Material.RED_TULIP, Material.ORANGE_TULIP, Material.WHITE_TULIP, Material.PINK_TULIP)) {
            flowers.put(tulip, new Flower(PotionEffectType.WEAKNESS, 180));
        }
        flowers.put(Material.OXEYE_DAISY, new Flower(PotionEffectType.REGENERATION, 160));
        flowers.put(Material.CORNFLOWER, new Flower(PotionEffectType.JUMP_BOOST, 120));
        flowers.put(Material.LILY_OF_THE_VALLEY, new Flower(PotionEffectType.POISON, 240));
        flowers.put(Material.WITHER_ROSE, new Flower(PotionEffectType.WITHER, 160));
        flowers.put(Material.OPEN_EYEBLOSSOM, new Flower(PotionEffectType.BLINDNESS, 220));
        flowers.put(Material.CLOSED_EYEBLOSSOM, new Flower(PotionEffectType.NAUSEA, 140));
        return Map.copyOf(flowers);
    }

    /**
     * True when the material is part of any recipe or table here, has a non-null Charcoal.ratio,
     * or is sand or gravel. The recipe checks scan every ingredient on each call.
     */
    static boolean ingredient(Material material) {
        return material == Material.SUGAR
                || material == Material.HONEY_BOTTLE
                || CANDY.contains(material)
                || material == Material.HONEYCOMB
                || material == Material.GLASS_BOTTLE
                || MILK.ingredients().stream().anyMatch(i -> i.alternatives().contains(material))
                || CHOCOLATE.ingredients().stream().anyMatch(i -> i.alternatives().contains(material))
                || STEWS.stream().flatMap(r -> r.ingredients().stream())
                .anyMatch(i -> i.alternatives().contains(material))
                || Charcoal.ratio(material) != null
                || material == Material.SAND
                || material == Material.GRAVEL;
    }

}
