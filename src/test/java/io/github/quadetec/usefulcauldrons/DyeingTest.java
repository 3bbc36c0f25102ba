/*
 * Covers how Dyeing maps dye items to colours, how it recolours wool, glass, concrete powder and
 * leather, and which food ids Foods.valid accepts.
 */
package io.github.quadetec.usefulcauldrons;

import static org.bukkit.DyeColor.*;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.junit.jupiter.api.Test;

/** Dye colours, recolouring items and valid food ids. */
class DyeingTest {
    /**
     * Gives only the result's material, or null when transform declines the item.
     */
    static Material dyed(Material type, DyeColor color) {
        ItemStack result = Dyeing.transform(new ItemStack(type), color);
        return result == null ? null : result.getType();
    }

    @Test
    void dyeNamesTheColourOfDyesOnly() {
        assertEquals(LIGHT_BLUE, Dyeing.dye(LIGHT_BLUE_DYE));
        assertNull(Dyeing.dye(SAND));
    }

    @Test
    void transformRecoloursFamilyItems() {
        assertEquals(BLUE_WOOL, dyed(RED_WOOL, BLUE));
        assertEquals(BLUE_STAINED_GLASS, dyed(GLASS, BLUE));
        assertEquals(BLUE_STAINED_GLASS_PANE, dyed(GLASS_PANE, BLUE));
        // transform returns null when there is nothing to do: the item already has that colour,
        // the item is a dye, or no colour is given for wool.
        assertNull(dyed(BLUE_WOOL, BLUE));
        assertNull(dyed(RED_DYE, BLUE));
        assertNull(dyed(RED_WOOL, null));
    }

    @Test
    void concretePowderHardens() {
        // Concrete powder hardens even with no colour, keeping its own colour; given a colour, it
        // also takes that colour.
        assertEquals(RED_CONCRETE, dyed(RED_CONCRETE_POWDER, null));
        assertEquals(BLUE_CONCRETE, dyed(RED_CONCRETE_POWDER, BLUE));
    }

    @Test
    void leatherIsDyedAndWashed() {
        ItemStack plain = new ItemStack(LEATHER_BOOTS);
        ItemStack blue = Dyeing.transform(plain, BLUE);
        assertEquals(BLUE.getColor(), ((LeatherArmorMeta) blue.getItemMeta()).getColor());
        // A null colour washes dyed leather back to an item similar to the undyed one, while
        // washing leather that was never dyed returns null.
        assertTrue(Dyeing.transform(blue, null).isSimilar(plain));
        assertNull(Dyeing.transform(plain, null));
    }

    @Test
    void validAcceptsOnlyKnownFoodIds() {
        for (String id : List.of("warm_milk", "hearty_stew", "suspicious:POPPY", "candy:APPLE", "honey:PUMPKIN")) {
            assertTrue(Foods.valid(id), id);
        }
        // A prefixed id is valid only with a material its prefix accepts, so SAND fails for
        // suspicious and candy, and POPPY fails for honey. Null and unknown names such as pie are
        // also rejected.
        for (String id : Arrays.asList(null, "suspicious:SAND", "candy:SAND", "honey:POPPY", "pie")) {
            assertFalse(Foods.valid(id), id);
        }
    }
}
