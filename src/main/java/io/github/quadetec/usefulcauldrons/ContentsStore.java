/*
 * Saves and loads every cauldron's contents as one YAML file keyed by block position. Position
 * turns a world UUID and block coordinates into a text key and back, and finds the block only when
 * its world and chunk are loaded. load checks every entry against fixed ranges and rejects the
 * whole file on any bad entry; save writes a fresh document to a temporary sibling file and moves
 * it over the real one.
 */
package io.github.quadetec.usefulcauldrons;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists cauldron contents as YAML.
 *
 * <p>Loading fails as a whole on any invalid entry, leaving the file on disk untouched.
 */
final class ContentsStore {
  private final Path path;

  record Position(UUID world, int x, int y, int z) {
    static Position of(Block block) {
      return new Position(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
    }

    Block loadedBlock() {
      World level = Bukkit.getWorld(world);
      // Null when the world is gone or the chunk is not loaded, so callers skip the block instead
      // of reading it.
      return level != null && level.isChunkLoaded(x >> 4, z >> 4)
          ? level.getBlockAt(x, y, z)
          : null;
    }

    String key() {
      // World UUID then x, y, z joined by commas, so a block at 10, 64, -3 gives
      // "<uuid>,10,64,-3"; parse reads this form back.
      return world + "," + x + "," + y + "," + z;
    }

    static Position parse(String key) {
      // A limit of -1 keeps trailing empty parts, so a key such as "u,1,2," still splits into four
      // and fails in Integer.parseInt; bad numbers and UUIDs throw IllegalArgumentException
      // subclasses, which load catches.
      String[] parts = key.split(",", -1);
      // UUID contains only hexadecimal groups and hyphens, so text has no unsafe segments.
      if (parts.length != 4) {
        throw new IllegalArgumentException("Invalid cauldron position: " + key);
      }
      return new Position(
          UUID.fromString(parts[0]),
          Integer.parseInt(parts[1]),
          Integer.parseInt(parts[2]),
          Integer.parseInt(parts[3]));
    }
  }

  ContentsStore(Path path) {
    this.path = path;
  }

  Map<Position, CauldronContents> load() throws IOException {
    HashMap<Position, CauldronContents> result = new HashMap<>();
    // A missing file means no cauldrons yet and gives an empty map.
    if (!Files.exists(path)) {
      return result;
    }
    YamlConfiguration yaml = new YamlConfiguration();
    try {
      yaml.load(path.toFile());
      // getInt returns 0 for a missing key, so a file without a schema is rejected.
      if (yaml.getInt("schema") != 1) {
        throw new IllegalArgumentException("Unsupported contents schema");
      }
      ConfigurationSection entries = yaml.getConfigurationSection("cauldrons");
      if (entries == null) {
        throw new IllegalArgumentException("Missing cauldrons section");
      }
      for (String key : entries.getKeys(false)) {
        ConfigurationSection section = entries.getConfigurationSection(key);
        if (section == null) {
          throw new IllegalArgumentException("Invalid entry: " + key);
        }
        CauldronContents contents = new CauldronContents();
        ConfigurationSection ingredients = section.getConfigurationSection("ingredients");
        if (ingredients == null) {
          throw new IllegalArgumentException("Missing ingredients: " + key);
        }
        for (String name : ingredients.getKeys(false)) {
          // Material.valueOf throws IllegalArgumentException on an unknown name, which fails the
          // whole load.
          Material material = Material.valueOf(name);
          int amount = ingredients.getInt(name);
          if (!Recipes.ingredient(material)
              || amount < 1
              || amount > CauldronContents.CAPACITY) {
            throw new IllegalArgumentException("Invalid ingredient: " + name);
          }
          contents.ingredients.put(material, amount);
        }
        contents.food = section.getString("food");
        contents.servings = section.getInt("servings");
        contents.uses = section.getInt("uses");
        contents.charcoalTicks = section.getInt("charcoal-ticks");
        // Saving a null dye removes the key, so the key's presence marks a dyed cauldron.
        if (section.contains("dye")) {
          contents.dye = DyeColor.valueOf(section.getString("dye", ""));
        }
        // An entry must hold at most 4096 items, 0 to 8 servings with a valid food exactly when
        // servings are positive, 0 to 64 dye uses with a dye exactly when uses are positive, and a
        // charcoal timer from 0 to 1200.
        if (contents.size() > CauldronContents.CAPACITY
            || contents.servings < 0
            || contents.servings > 8
            || (contents.servings > 0 && !Foods.valid(contents.food))
            || (contents.servings == 0 && contents.food != null)
            || contents.uses < 0
            || contents.uses > 64
            || (contents.dye == null) != (contents.uses == 0)
            || contents.charcoalTicks < 0
            || contents.charcoalTicks > 1200) {
          throw new IllegalArgumentException("Invalid cauldron contents: " + key);
        }
        result.put(Position.parse(key), contents);
      }
      return result;
    } catch (InvalidConfigurationException
        | IllegalArgumentException exception) {
      // Every parse failure becomes one IOException and nothing is returned, so callers never
      // receive a partial map.
      throw new IOException(
          "Cannot read cauldron contents; original file preserved: " + path, exception);
    }
  }

  void save(Map<Position, CauldronContents> contents) throws IOException {
    YamlConfiguration yaml = new YamlConfiguration();
    yaml.set("schema", 1);
    ConfigurationSection entries = yaml.createSection("cauldrons");
    contents.forEach(
        (position, state) -> {
          ConfigurationSection section = entries.createSection(position.key());
          ConfigurationSection ingredients = section.createSection("ingredients");
          state.ingredients.forEach((material, amount) -> ingredients.set(material.name(), amount));
          section.set("food", state.food);
          section.set("servings", state.servings);
          section.set("dye", state.dye == null ? null : state.dye.name());
          section.set("uses", state.uses);
          section.set("charcoal-ticks", state.charcoalTicks);
        });
    Files.createDirectories(path.getParent());
    // Writing to "<name>.tmp" first means a failed write leaves the previous file in place.
    Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
    Files.writeString(temporary, yaml.saveToString());
    try {
      Files.move(
          temporary,
          path,
          StandardCopyOption.ATOMIC_MOVE,
          StandardCopyOption.REPLACE_EXISTING);
    } catch (AtomicMoveNotSupportedException exception) {
      // Fall back to a plain replace where atomic moves are unsupported.
      Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
