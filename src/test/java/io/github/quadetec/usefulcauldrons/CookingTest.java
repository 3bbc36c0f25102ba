/*
 * Exercises the cooking rules directly on CauldronContents, without a server. Cooking.next picks
 * one plan from the contents and the water, heat and sealed flags. Recipe matching turns a recipe
 * into per-material costs, and Charcoal.batch picks what burns. The deposit, consume and useDye
 * methods guard amounts. Tests that walk several steps apply each plan's costs with consume before
 * asking for the next plan.
 */
package io.github.quadetec.usefulcauldrons;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Rules for choosing recipes, matching ingredients, burning charcoal and holding contents. */
class CookingTest {
    /**
     * Reads the arguments as material and count pairs, so with(SAND, 4, GRAVEL, 2) holds 4 sand
     * and 2 gravel. A list of odd length or wrong types fails with an index or cast error.
     */
    static CauldronContents with(Object... pairs) {
        CauldronContents contents = new CauldronContents();
        for (int i = 0; i < pairs.length; i += 2) {
            contents.ingredients.put((Material) pairs[i], (Integer) pairs[i + 1]);
        }
        return contents;
    }

    /**
     * Turns heat on and sealing off, leaving only the water flag to vary.
     */
    static Cooking.Plan hot(CauldronContents contents, boolean water) {
        return Cooking.next(contents, water, true, false);
    }

    @Test
    void sealedOrUnheatedCauldronPlansNothing() {
        CauldronContents contents = with(RED_MUSHROOM, 1, BROWN_MUSHROOM, 1);
        assertEquals("mushroom_stew", hot(contents, true).id());
        // The third flag is heat and the fourth is sealing. A sealed cauldron, or one without
        // heat, gives null instead of the mushroom stew plan.
        assertNull(Cooking.next(contents, true, true, true));
        assertNull(Cooking.next(contents, true, false, false));
    }

    @Test
    void dyedWaterOnlyMakesConcrete() {
        CauldronContents contents = with(SAND, 4, GRAVEL, 4, RED_MUSHROOM, 1, BROWN_MUSHROOM, 1);
        contents.dye = DyeColor.RED;
        contents.uses = 8;
        Cooking.Plan plan = hot(contents, true);
        assertEquals("dyed_concrete", plan.id());
        // Four sand and four gravel make eight concrete in the dye's colour and spend eight dye
        // uses.
        assertEquals(Map.of(SAND, 4, GRAVEL, 4), plan.costs());
        assertEquals(Map.of(RED_CONCRETE, 8), plan.returns());
        assertEquals(8, plan.dye());
        // Dyed concrete is still planned with the heat flag off.
        assertEquals("dyed_concrete", Cooking.next(contents, true, false, false).id());
        // Seven uses cannot cover eight blocks, and three of either sand or gravel falls short of
        // a batch. Each of these gives no plan, and the mushrooms never start a stew while the
        // water is dyed.
        contents.uses = 7;
        assertNull(hot(contents, true));
        contents.uses = 8;
        contents.ingredients.put(SAND, 3);
        assertNull(hot(contents, true));
        contents.ingredients.put(SAND, 4);
        contents.ingredients.put(GRAVEL, 3);
        assertNull(hot(contents, true));
    }

    @Test
    void hotChocolateNeedsFourWarmMilkAndServingsBlockCooking() {
        // Four servings of warm milk, six cocoa beans and two sugar make hot chocolate. With only
        // three servings held, nothing cooks at all, including a mushroom stew.
        CauldronContents contents = with(COCOA_BEANS, 6, SUGAR, 2, RED_MUSHROOM, 1, BROWN_MUSHROOM, 1);
        contents.food = "warm_milk";
        contents.servings = 4;
        Cooking.Plan plan = hot(contents, true);
        assertEquals("hot_chocolate", plan.food());
        assertEquals(Map.of(COCOA_BEANS, 6, SUGAR, 2), plan.costs());
        contents.servings = 3;
        assertNull(hot(contents, true));
    }

    @Test
    void suspiciousStewBeatsMushroomStewAndUsesOneWater() {
        Cooking.Plan plan = hot(with(RED_MUSHROOM, 1, BROWN_MUSHROOM, 1, POPPY, 1), true);
        assertEquals("suspicious:POPPY", plan.food());
        // The poppy makes the stew suspicious, with food id suspicious:POPPY, and the plan spends
        // one water level.
        assertEquals(1, plan.water());
    }

    @Test
    void emptyCauldronMakesWaxThenHoneyThenMilkThenCandy() {
        CauldronContents contents = with(BEEF, 1, GUNPOWDER, 1, HONEYCOMB, 1, GLASS_BOTTLE, 1,
                MILK_BUCKET, 1, BOWL, 4, BLAZE_POWDER, 1, APPLE, 1, SUGAR, 26);
        // With every input present and no water, plans come in priority order. The first is
        // render_wax, and consuming its costs lets the next recipe win, and so on down to candy.
        for (String id : List.of("render_wax", "extract_honey", "warm_milk", "candy")) {
            Cooking.Plan plan = hot(contents, false);
            assertEquals(id, plan.id());
            contents.consume(plan.costs());
        }
    }

    @Test
    void candyNeeds26SugarAndPrefers12HoneyBottles() {
        // 25 sugar is one short of candy, so nothing is planned; at 26, the apple and all 26 sugar
        // are spent. Once 12 honey bottles are present, the honey path wins, giving honey:APPLE
        // and returning 12 glass bottles.
        CauldronContents contents = with(APPLE, 1, SUGAR, 25, HONEY_BOTTLE, 11);
        assertNull(hot(contents, false));
        contents.ingredients.put(SUGAR, 26);
        assertEquals(Map.of(APPLE, 1, SUGAR, 26), hot(contents, false).costs());
        contents.ingredients.put(HONEY_BOTTLE, 12);
        Cooking.Plan plan = hot(contents, false);
        assertEquals("honey:APPLE", plan.food());
        assertEquals(Map.of(APPLE, 1, HONEY_BOTTLE, 12), plan.costs());
        assertEquals(Map.of(GLASS_BOTTLE, 12), plan.returns());
    }

    @Test
    void matchCombinesAlternativesAndCountsEachItemOnce() {
        // The recipe needs three of cod or salmon plus one salmon. With two of each, the single
        // salmon takes one salmon and the three come from two cod and the other salmon, giving
        // {COD 2, SALMON 2}. With only one salmon, two cod cannot fill the three, so the result is
        // null.
        Recipes.Recipe recipe = Recipes.recipe("test", 1, new Recipes.Ingredient(3, COD, SALMON), Recipes.one(SALMON));
        assertEquals(Map.of(COD, 2, SALMON, 2), recipe.match(with(COD, 2, SALMON, 2)));
        assertNull(recipe.match(with(COD, 2, SALMON, 1)));
    }

    @Test
    void charcoalBurnsWholeBatchesOfBurnablesOnly() {
        // Only whole batches of burnables are spent: all 3 logs, 4 of the 5 planks, 4 of the 7
        // slabs, 16 of the 17 seeds, and none of the sand. The output totals 11.
        Charcoal.Batch batch = Charcoal.batch(with(OAK_LOG, 3, OAK_PLANKS, 5, OAK_SLAB, 7, WHEAT_SEEDS, 17, SAND, 9));
        assertEquals(Map.of(OAK_LOG, 3, OAK_PLANKS, 4, OAK_SLAB, 4, WHEAT_SEEDS, 16), batch.costs());
        assertEquals(6 + 2 + 1 + 2, batch.output());
    }

    @Test
    void depositAcceptsOnlyWhatFits() {
        // 4000 sand leaves room for 96 more, so a deposit of 200 gravel accepts 96 and the next
        // single item gets 0. The return value is the number accepted.
        CauldronContents contents = with(SAND, 4000);
        assertEquals(96, contents.deposit(GRAVEL, 200));
        assertEquals(0, contents.deposit(GRAVEL, 1));
        assertEquals(Map.of(SAND, 4000, GRAVEL, 96), contents.ingredients);
    }

    @Test
    void consumeIsAllOrNothing() {
        CauldronContents contents = with(SAND, 5, GRAVEL, 2);
        // Asking for three gravel when two are held throws and leaves every count as it was,
        // including the sand that could have been paid. A request that can be paid removes the
        // sand entry once its count reaches zero.
        assertThrows(IllegalArgumentException.class, () -> contents.consume(new EnumMap<>(Map.of(SAND, 5, GRAVEL, 3))));
        assertEquals(Map.of(SAND, 5, GRAVEL, 2), contents.ingredients);
        contents.consume(Map.of(SAND, 5, GRAVEL, 1));
        assertEquals(Map.of(GRAVEL, 1), contents.ingredients);
    }

    @Test
    void lastDyeUseClearsTheColour() {
        CauldronContents contents = new CauldronContents();
        contents.dye = DyeColor.RED;
        contents.uses = 2;
        // Spending more uses than remain throws. The colour stays while uses are left and becomes
        // null when the last use is spent.
        assertThrows(IllegalArgumentException.class, () -> contents.useDye(3));
        contents.useDye(1);
        assertEquals(DyeColor.RED, contents.dye);
        contents.useDye(1);
        assertNull(contents.dye);
    }
}
