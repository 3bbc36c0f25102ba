// Server stand-in: the material tags the plug-in reads, over a few wood kinds.
package org.bukkit;

import java.util.Set;
import java.util.stream.Stream;

public final class Tag {
    public static final Tag LOGS = wood("LOG");
    public static final Tag PLANKS = wood("PLANKS");
    public static final Tag WOODEN_STAIRS = wood("STAIRS");
    public static final Tag WOODEN_SLABS = wood("SLAB");
    public static final Tag WOODEN_FENCES = wood("FENCE");
    public static final Tag FENCE_GATES = wood("FENCE_GATE");
    public static final Tag WOODEN_DOORS = wood("DOOR");
    public static final Tag WOODEN_TRAPDOORS = wood("TRAPDOOR");
    public static final Tag LEAVES = wood("LEAVES");
    public static final Tag SAPLINGS = wood("SAPLING");
    /**
     * Small flowers only; the game's flowers tag also holds tall flowers and more.
     */
    public static final Tag FLOWERS = new Tag(Set.of(Material.DANDELION, Material.POPPY, Material.BLUE_ORCHID,
            Material.ALLIUM, Material.AZURE_BLUET, Material.RED_TULIP, Material.ORANGE_TULIP,
            Material.WHITE_TULIP, Material.PINK_TULIP, Material.OXEYE_DAISY, Material.CORNFLOWER,
            Material.LILY_OF_THE_VALLEY, Material.WITHER_ROSE, Material.TORCHFLOWER,
            Material.OPEN_EYEBLOSSOM, Material.CLOSED_EYEBLOSSOM));

    private final Set<Material> members;

    private Tag(Set<Material> members) {
        this.members = members;
    }

    /**
     * Only oak, spruce and birch join here; the game's tags cover every wood kind.
     */
    private static Tag wood(String kind) {
        return new Tag(Set.copyOf(Stream.of("OAK", "SPRUCE", "BIRCH")
                .map(wood -> Material.valueOf(wood + "_" + kind)).toList()));
    }

    public boolean isTagged(Material material) {
        return members.contains(material);
    }
}
