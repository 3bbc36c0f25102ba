/*
 * Defines the cauldron foods. Each food is a string id stored in an item's persistent data under
 * ID, and an id is accepted only if it matches the fixed names, the EFFECTS table, or the Recipes
 * flower and candy collections. The same id decides the item's material, model, name, lore,
 * nutrition and consume behaviour when create builds it. An id is either a plain name, a
 * "suspicious:" prefix followed by a flower material, or a "candy:" or "honey:" prefix followed by
 * an ingredient material. The helpers at the end grant potion effects and absorption to a player.
 */
package io.github.quadetec.usefulcauldrons;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.Consumable;
import io.papermc.paper.datacomponent.item.FoodProperties;
import io.papermc.paper.datacomponent.item.consumable.ItemUseAnimation;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

final class Foods {

    /**
     * Key under which create writes the food id as a string; id reads it back from there.
     */
    static final NamespacedKey ID = new NamespacedKey("usefulcauldrons", "food");

    /**
     * The duration is in seconds; effect converts it to ticks at 20 per second.
     */
    record Effect(PotionEffectType type, int seconds) {}

    /**
     * Foods whose regular effect is a single level-I potion; description builds its lore text from
     * these entries.
     */
    static final Map<String, Effect> EFFECTS = Map.of(
            "golden_flavor", new Effect(PotionEffectType.REGENERATION, 8),
            "speedy_stew", new Effect(PotionEffectType.SPEED, 30),
            "carrota_stew", new Effect(PotionEffectType.NIGHT_VISION, 30),
            "spicy_chilli", new Effect(PotionEffectType.FIRE_RESISTANCE, 30),
            "hearty_stew", new Effect(PotionEffectType.STRENGTH, 10),
            "fish_soup", new Effect(PotionEffectType.WATER_BREATHING, 10)
    );

    /**
     * Accepts only ids that create can build. A prefixed id must name a Material that getMaterial
     * resolves and that is in the matching Recipes collection, so "candy:STONE" is rejected unless
     * STONE is in Recipes.CANDY.
     */
    static boolean valid(String id) {
        if (id == null) {
            return false;
        }
        if (EFFECTS.containsKey(id) || List.of("warm_milk", "hot_chocolate", "mushroom_stew", "beetroot_soup", "rabbit_stew").contains(id)) {
            return true;
        }
        if (id.startsWith("suspicious:")) {
            Material flower = Material.getMaterial(id.substring("suspicious:".length()));
            return flower != null && Recipes.FLOWERS.containsKey(flower);
        }
        if (id.startsWith("candy:") || id.startsWith("honey:")) {
            // Both candy prefixes are cut at the first colon, so "honey:APPLE" yields APPLE.
            Material candy = Material.getMaterial(id.substring(id.indexOf(':') + 1));
            return candy != null && Recipes.CANDY.contains(candy);
        }
        return false;
    }

    /**
     * Returns null for items without meta, without the key, or with an id that valid rejects, so
     * any non-null result can be passed to create.
     */
    static String id(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        String id = item.getItemMeta().getPersistentDataContainer().get(ID, PersistentDataType.STRING);
        return valid(id) ? id : null;
    }

    /**
     * Warm milk and hot chocolate are the drinks: they get the milk bucket model, the drink
     * animation and sound, no particles, and the immunity lore text.
     */
    static boolean prepaid(String id) {
        return "warm_milk".equals(id) || "hot_chocolate".equals(id);
    }

    static boolean candy(String id) {
        return id.startsWith("candy:") || id.startsWith("honey:");
    }

    static ItemStack create(String id) {
        if (!valid(id)) {
            throw new IllegalArgumentException("Unknown cauldron food: " + id);
        }

        boolean candy = candy(id);
        // Candy ids fall through to MUSHROOM_STEW here and are replaced below.
        Material material = switch (id) {
            case "beetroot_soup" -> Material.BEETROOT_SOUP;
            case "rabbit_stew" -> Material.RABBIT_STEW;
            default -> id.startsWith("suspicious:") ? Material.SUSPICIOUS_STEW : Material.MUSHROOM_STEW;
        };
        Material model = material;
        String name = title(id);
        if (candy) {
            // Pumpkin candy becomes a pumpkin pie for both the item and its model; every other
            // candy keeps the ingredient material for both.
            model = Material.valueOf(id.substring(id.indexOf(':') + 1));
            material = model == Material.PUMPKIN ? Material.PUMPKIN_PIE : model;
            if (model == Material.PUMPKIN) {
                model = Material.PUMPKIN_PIE;
            }
            // For example, "honey:GOLDEN_CARROT" is named "Honey Candied Golden Carrot".
            name = (id.startsWith("honey:") ? "Honey Candied " : "Candied ") + title(id.substring(id.indexOf(':') + 1));
        }

        ItemStack food = new ItemStack(material);
        // The drinks keep the mushroom stew material but are drawn with the milk bucket model.
        Material itemModel = prepaid(id) ? Material.MILK_BUCKET : model;
        // Copied into an effectively final local so the lambda below can capture it, since name
        // may be reassigned above.
        String itemName = name;
        food.editMeta(meta -> {
            meta.itemName(Component.text(itemName, NamedTextColor.GOLD));
            meta.setItemModel(itemModel.getKey());
            meta.getPersistentDataContainer().set(ID, PersistentDataType.STRING, id);
            meta.lore(List.of(Component.text(description(id), NamedTextColor.GRAY)));
        });

        // Hunger points are 12 for candy, 8 for hot chocolate, 0 for warm milk, 10 for rabbit stew
        // and 6 otherwise. Saturation is nutrition times 1.2, so 6 gives 7.2, except candy, which
        // is fixed at 14.4. canAlwaysEat allows eating at full hunger.
        int nutrition = candy ? 12 : id.equals("hot_chocolate") ? 8 : id.equals("warm_milk") ? 0 : id.equals("rabbit_stew") ? 10 : 6;
        food.setData(DataComponentTypes.FOOD, FoodProperties.food()
                .nutrition(nutrition)
                .saturation(candy ? 14.4F : nutrition * 1.2F)
                .canAlwaysEat(true)
                .build());
        // The effect list is empty, so the item itself grants nothing; any effect has to come from
        // code that reacts to the consumption.
        food.setData(DataComponentTypes.CONSUMABLE, Consumable.consumable()
                .consumeSeconds(1.6F)
                .animation(prepaid(id) ? ItemUseAnimation.DRINK : ItemUseAnimation.EAT)
                .sound(Key.key(prepaid(id) ? "minecraft:entity.generic.drink" : "minecraft:entity.generic.eat"))
                .hasConsumeParticles(!prepaid(id))
                .effects(List.of())
                .build());
        // Without a use remainder the stew leaves no bowl when eaten, so a bowl must be handed
        // back separately.
        food.unsetData(DataComponentTypes.USE_REMAINDER);
        // Non-candy foods stack to one; candy keeps its material's default stack size.
        if (!candy) {
            food.setData(DataComponentTypes.MAX_STACK_SIZE, 1);
        }
        return food;
    }

    /**
     * Every suspicious id shares one title. Any other input is lowercased, split on underscores
     * and has each word capitalized, so "GOLDEN_APPLE" becomes "Golden Apple".
     */
    static String title(String id) {
        if (id.startsWith("suspicious:")) {
            return "Suspicious Stew";
        }
        StringBuilder result = new StringBuilder();
        for (String word : id.toLowerCase(Locale.ROOT).split("_")) {
            if (!result.isEmpty()) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }

    static String description(String id) {
        if (prepaid(id)) {
            // The 6 or 8 seconds shown here match the 6000 or 8000 ms immunity that
            // MealsListener.apply writes.
            return "Clears effects and blocks new effects for " + (id.equals("warm_milk") ? 6 : 8) + "s.";
        }
        if (candy(id)) {
            return "Speed I for " + candySeconds(id) + "s. Restores 6 hunger icons.";
        }
        if (EFFECTS.containsKey(id)) {
            Effect effect = EFFECTS.get(id);
            // The effect type's key path, such as "night_vision", is title-cased to "Night
            // Vision".
            return title(effect.type().getKey().getKey()) + " I for " + effect.seconds() + "s.";
        }
        return "Freshly cooked in a cauldron.";
    }

    /**
     * Honey candy lasts 20 seconds and plain candy 10, plus 5 for the three golden ingredients, so
     * "honey:GOLDEN_APPLE" gives 25.
     */
    static int candySeconds(String id) {
        int seconds = id.startsWith("honey:") ? 20 : 10;
        Material material = Material.valueOf(id.substring(id.indexOf(':') + 1));
        return seconds + (List.of(Material.GOLDEN_APPLE, Material.GOLDEN_CARROT, Material.GLISTERING_MELON_SLICE).contains(material) ? 5 : 0);
    }

    static void effect(Player player, PotionEffectType type, int seconds) {
        // Always level I (amplifier 0). Seconds become ticks, so 30 seconds gives 600 ticks.
        player.addPotionEffect(new PotionEffect(type, seconds * 20, 0));
    }

    /**
     * Raises the player's absorption to at least points and never lowers a larger existing amount.
     * If the current effect already has a high enough level and at least 600 ticks left, only the
     * amount is topped up. Otherwise the effect is reapplied with at least 600 ticks and no lower
     * level or shorter duration than before.
     */
    static void absorption(Player player, double points) {
        double previous = player.getAbsorptionAmount();
        PotionEffect old = player.getPotionEffect(PotionEffectType.ABSORPTION);
        // Each absorption level covers 4 points, so the amplifier is ceil(max/4) - 1, floored at
        // 0. For example, 5 points gives ceil(1.25) - 1 = 1.
        int amplifier = Math.max(0, (int) Math.ceil(Math.max(previous, points) / 4.0) - 1);
        if (old != null && old.getAmplifier() >= amplifier && old.getDuration() >= 600) {
            player.setAbsorptionAmount(Math.max(previous, points));
            return;
        }
        int duration = Math.max(600, old == null ? 0 : old.getDuration());
        amplifier = Math.max(amplifier, old == null ? 0 : old.getAmplifier());
        // The amount is set only if addPotionEffect reports success, for example when a cancelling
        // listener does not block the effect.
        if (player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, duration, amplifier))) {
            player.setAbsorptionAmount(Math.max(previous, points));
        }
    }
}
