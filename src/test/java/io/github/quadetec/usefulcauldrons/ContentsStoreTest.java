/*
 * Checks that ContentsStore writes a map of cauldron positions to contents and reads back the same
 * keys and field values. It also checks that a file that does not exist loads as an empty map, and
 * that each malformed file makes load throw IOException while leaving the file's text unchanged.
 * Each test gets its own temporary folder, so stores never see one another's files.
 */
package io.github.quadetec.usefulcauldrons;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving and loading cauldron contents, and refusing bad files. */
class ContentsStoreTest {
    @TempDir
    Path folder;

    /**
     * Lists the six saved fields in a fixed order, so two contents can be compared by value in one
     * assertEquals. The ingredients map is compared by its own equals.
     */
    static List<Object> fields(CauldronContents contents) {
        return Arrays.asList(contents.ingredients, contents.food, contents.servings, contents.dye, contents.uses,
                contents.charcoalTicks);
    }

    /**
     * Builds a schema 1 file with one cauldron, keyed by a random world id and block 0,64,0. For
     * example, entry("SAND: 4", ", uses: 1") gives ingredients {SAND: 4} followed by uses: 1
     * inside the same cauldron entry.
     */
    static String entry(String ingredients, String rest) {
        return "schema: 1\ncauldrons: {'" + UUID.randomUUID() + ",0,64,0': {ingredients: {" + ingredients + "}" + rest
                + "}}\n";
    }

    @Test
    void saveThenLoadKeepsEveryField() throws IOException {
        CauldronContents full = new CauldronContents();
        full.ingredients.put(Material.SAND, 4);
        full.ingredients.put(Material.OAK_LOG, 2);
        full.food = "suspicious:POPPY";
        full.servings = 2;
        full.dye = DyeColor.RED;
        full.uses = 64;
        full.charcoalTicks = 600;
        CauldronContents plain = new CauldronContents();
        plain.ingredients.put(Material.SUGAR, 1);
        UUID world = UUID.randomUUID();
        // Negative x and y coordinates check that signed positions survive the round trip.
        Map<ContentsStore.Position, CauldronContents> saved = Map.of(
                new ContentsStore.Position(world, -5, 64, 7), full, new ContentsStore.Position(world, 0, -3, 0), plain);
        // The store path is inside a data folder that has not been made yet, so this round trip
        // also covers saving into a folder that does not exist.
        ContentsStore store = new ContentsStore(folder.resolve("data/contents.yml"));
        store.save(saved);
        Map<ContentsStore.Position, CauldronContents> loaded = store.load();
        assertEquals(saved.keySet(), loaded.keySet());
        saved.forEach((position, contents) -> assertEquals(fields(contents), fields(loaded.get(position))));
    }

    @Test
    void missingFileLoadsEmpty() throws IOException {
        assertTrue(new ContentsStore(folder.resolve("contents.yml")).load().isEmpty());
    }

    @Test
    void badFilesAreRejectedAndLeftAsTheyWere() throws IOException {
        Path file = folder.resolve("contents.yml");
        ContentsStore store = new ContentsStore(file);
        String good = entry("SAND: 4", ", servings: 2, food: mushroom_stew, dye: RED, uses: 1");
        Files.writeString(file, good);
        assertEquals(1, store.load().size());
        // Each bad case changes one thing: broken YAML, schema 2, no schema line, an unknown
        // material, STONE as an ingredient, servings with no food, the food id pie, candy:apple in
        // lower case with no ingredients, dye with zero uses, and a position with only three
        // parts.
        for (String bad : List.of("schema: [1", good.replace("schema: 1", "schema: 2"), "cauldrons: {}",
                entry("NOPE: 4", ""), entry("STONE: 4", ""), entry("SAND: 4", ", servings: 2"),
                entry("SAND: 4", ", servings: 2, food: pie"), entry("", ", servings: 1, food: 'candy:apple'"),
                entry("SAND: 4", ", dye: RED, uses: 0"), good.replace(",64,0", ",64"))) {
            Files.writeString(file, bad);
            assertThrows(IOException.class, store::load, bad);
            // The file must still hold exactly what was written, so a failed load neither rewrites
            // nor deletes it.
            assertEquals(bad, Files.readString(file));
        }
    }
}
