/*
 * Shows each loaded, non-empty cauldron's contents as small item-display props circling above it,
 * one per ingredient plus one for cooked food. sync is given the whole contents map, drops props
 * for positions that vanished or are unloaded, then update reuses props by key, spawns missing
 * ones and moves each to a tick-driven pose. Props carry a marker key and are not saved with the
 * world; removeLoadedRemnants and the entity-load handler delete any marked leftovers so props are
 * only ever rebuilt from contents.
 */
package io.github.quadetec.usefulcauldrons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Owns temporary item-display entities that are rebuildable from block and memory state. */
final class CauldronDisplays implements Listener {
  static final NamespacedKey MARKER =
      new NamespacedKey("usefulcauldrons", "contents_display");

  /**
   * In-memory display registry keyed by source cauldron. Stable keys let ingredient counts update
   * in place and avoid respawning prop items every tick.
   */
  private final Map<ContentsStore.Position, Map<String, ItemDisplay>> displays =
      new HashMap<>();

  /**
   * The key stays the same for one item across updates, so an existing prop is matched and reused;
   * material is null for food icons and food is null for ingredients.
   */
  private record Icon(String key, Material material, String food, int amount) {
    ItemStack stack() {
      ItemStack stack = food == null ? new ItemStack(material) : Foods.create(food);
      // Capped at the stack's max size, so 200 cobblestone shows as a stack of 64.
      stack.setAmount(Math.min(amount, stack.getMaxStackSize()));
      return stack;
    }
  }

  void removeLoadedRemnants() {
    for (World world : Bukkit.getWorlds()) {
      for (ItemDisplay display :
          world.getEntitiesByClass(ItemDisplay.class)) {
        if (display.getPersistentDataContainer().has(MARKER)) {
          display.remove();
        }
      }
    }
  }

  void sync(Map<ContentsStore.Position, CauldronContents> contents, int ticks) {
    // Iterates a copy because remove changes the registry during the loop.
    for (ContentsStore.Position position : new ArrayList<>(displays.keySet())) {
      if (!contents.containsKey(position) || position.loadedBlock() == null) {
        remove(position);
      }
    }
    for (Map.Entry<ContentsStore.Position, CauldronContents> entry : contents.entrySet()) {
      Block block = entry.getKey().loadedBlock();
      if (block != null) {
        update(block, entry.getValue(), ticks);
      }
    }
  }

  void update(Block block, CauldronContents contents, int ticks) {
    ContentsStore.Position key = ContentsStore.Position.of(block);
    // A cauldron that emptied, or whose block is no longer a cauldron, loses its props; its
    // contents are not touched here.
    if (!contents.hasItems() || !UsefulCauldronsPlugin.cauldron(block)) {
      remove(key);
      return;
    }
    // Displays only show the contents; no item is added to inventory or the world.
    List<Icon> icons = new ArrayList<>();
    contents.ingredients.forEach(
        (material, amount) ->
            icons.add(new Icon("ingredient:" + material.name(), material, null, amount)));
    if (contents.servings > 0) {
      icons.add(new Icon("food:" + contents.food, null, contents.food, contents.servings));
    }
    Map<String, ItemDisplay> current =
        displays.computeIfAbsent(key, ignored -> new HashMap<>());
    List<String> keys = icons.stream().map(Icon::key).toList();
    current
        .entrySet()
        .removeIf(
            entry -> {
              // Props for items no longer present, or whose entity is no longer valid, are removed
              // from the world and the map; the loop below then respawns any invalid one that is
              // still needed.
              if (keys.contains(entry.getKey()) && entry.getValue().isValid()) {
                return false;
              }
              entry.getValue().remove();
              return true;
            });
    for (int index = 0; index < icons.size(); index++) {
      Icon icon = icons.get(index);
      ItemDisplay display = current.get(icon.key());
      if (display == null) {
        display =
            block
                .getWorld()
                .spawn(
                    block.getLocation().clone().add(0.5, 0.94, 0.5),
                    ItemDisplay.class,
                    entity -> {
                      entity.getPersistentDataContainer().set(MARKER, PersistentDataType.BYTE, (byte) 1);
                      // Not persistent, so the prop is never written with the chunk and unload or
                      // restart relies on rebuilding it from contents.
                      entity.setPersistent(false);
                      entity.setInvulnerable(true);
                      entity.setGravity(false);
                      entity.setItemDisplayTransform(
                          ItemDisplay.ItemDisplayTransform.FIXED);
                      entity.setViewRange(0.5f);
                      entity.setDisplayWidth(1f);
                      entity.setDisplayHeight(1f);
                      entity.setShadowRadius(0f);
                      entity.setInterpolationDuration(10);
                      entity.setItemStack(icon.stack());
                    });
        current.put(icon.key(), display);
      } else if (display.getItemStack().getAmount()
          != Math.min(icon.amount(), display.getItemStack().getMaxStackSize())) {
        // Replace the shown stack only when the displayed amount changes.
        display.setItemStack(icon.stack());
      }
      // A delay of 0 with the 10-tick interpolation set at spawn makes each new pose glide from
      // the previous one.
      display.setInterpolationDelay(0);
      display.setTransformation(pose(index, icons.size(), ticks));
    }
  }

  /**
   * Fixed Minecraft-time pose shared by every cauldron; no random, player-time or per-block input.
   */
  static Transformation pose(int index, int count, int ticks) {
    // One orbit every 240 ticks (pi/120 per tick), with icons evenly spaced; for example 3 icons
    // at tick 60 sit at pi/2, pi/2 + 2pi/3 and pi/2 + 4pi/3. floorMod keeps negative tick counts
    // in range.
    double angle = Math.floorMod(ticks, 240) * Math.PI / 120D + index * Math.PI * 2D / count;
    float radius = count == 1 ? 0.12f : 0.23f;
    // The vertical offset bobs twice per orbit by up to 0.035 blocks, each item is turned by the
    // negative orbit angle about Y, and scale is 0.28.
    return new Transformation(
        new Vector3f(
            (float) Math.cos(angle) * radius, (float) Math.sin(angle * 2D) * 0.035f, (float) Math.sin(angle) * radius),
        new Quaternionf().rotateY((float) -angle),
        new Vector3f(0.28f),
        new Quaternionf());
  }

  void remove(ContentsStore.Position position) {
    Map<String, ItemDisplay> current = displays.remove(position);
    if (current != null) {
      current.values().forEach(Entity::remove);
    }
  }

  void clear() {
    displays.values().forEach(current -> current.values().forEach(Entity::remove));
    displays.clear();
  }

  @EventHandler
  public void load(EntitiesLoadEvent event) {
    for (Entity entity : event.getEntities()) {
      if (entity instanceof ItemDisplay
          && entity.getPersistentDataContainer().has(MARKER)) {
        entity.remove();
      }
    }
  }

  @EventHandler
  public void unload(EntitiesUnloadEvent event) {
    Chunk chunk = event.getChunk();
    for (ContentsStore.Position position : new ArrayList<>(displays.keySet())) {
      // Shifting by 4 gives chunk coordinates and also holds for negatives, so x = -1 lies in
      // chunk -1.
      if (position.world().equals(chunk.getWorld().getUID())
          && position.x() >> 4 == chunk.getX()
          && position.z() >> 4 == chunk.getZ()) {
        remove(position);
      }
    }
  }
}
