// Server stand-in: one world of blocks (AIR until set), chunks (loaded until the host unloads
// them) and entities. Particles and sounds are not rendered but kept in effects.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.inventory.ItemStack;

public class World {
    /** A particle or sound: its kind, where, and the particle's data (null for none). */
    public record Effect(Object kind, Location location, Object data) {
    }

    public final List<Effect> effects = new ArrayList<>();
    private final UUID uid;
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Set<List<Integer>> unloaded = new HashSet<>();

    /** The UID follows from the name, so it stays the same across a restart. */
    public World(String name) {
        uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUID() {
        return uid;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public BlockData getBlockData(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), new BlockData(Material.AIR)).clone();
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        blocks.put(List.of(x, y, z), data.clone());
    }

    public boolean isChunkLoaded(int x, int z) {
        // A chunk that was never unloaded counts as loaded, however far it lies from any player,
        // unlike a real world.
        return !unloaded.contains(List.of(x, z));
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public List<Entity> getNearbyEntities(Location center, double x, double y, double z) {
        return entities.stream().filter(entity -> {
            Location at = entity.getLocation();
            return Math.abs(at.getX() - center.getX()) <= x && Math.abs(at.getY() - center.getY()) <= y
                    && Math.abs(at.getZ() - center.getZ()) <= z;
        }).toList();
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The consumer runs before the entity joins the world. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        T entity;
        try {
            entity = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException("Cannot spawn " + type, exception);
        }
        entity.teleport(location);
        setup.accept(entity);
        addEntity(entity);
        return entity;
    }

    /** Fires ItemSpawnEvent; a cancelled spawn leaves the item out of the world. */
    public Item dropItem(Location location, ItemStack stack) {
        Item item = spawn(location, Item.class, entity -> entity.setItemStack(stack));
        if (!new ItemSpawnEvent(item).callEvent()) {
            item.remove();
        }
        return item;
    }

    public void spawnParticle(Particle particle, Location location, int count,
            double x, double y, double z, double extra) {
        effects.add(new Effect(particle, location.clone(), null));
    }

    public <T> void spawnParticle(Particle particle, Location location, int count,
            double x, double y, double z, T data) {
        effects.add(new Effect(particle, location.clone(), data));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        effects.add(new Effect(sound, location.clone(), null));
    }

    public void unloadChunk(int x, int z) {
        new EntitiesUnloadEvent(new Chunk(this, x, z)).callEvent();
        // The chunk's entities stay in the world's list, so they remain valid and found by
        // queries, while a real unload takes them out; no ChunkUnloadEvent fires here either.
        unloaded.add(List.of(x, z));
    }

    public void loadChunk(int x, int z) {
        unloaded.remove(List.of(x, z));
        Chunk chunk = new Chunk(this, x, z);
        new ChunkLoadEvent(chunk).callEvent();
        new EntitiesLoadEvent(List.of(chunk.getEntities())).callEvent();
    }
}
