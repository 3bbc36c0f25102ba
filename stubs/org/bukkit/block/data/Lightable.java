// Server stand-in: a campfire that is lit or not.
package org.bukkit.block.data;

import org.bukkit.Material;

public class Lightable extends BlockData {
    private final boolean lit;

    public Lightable(Material material, boolean lit) {
        super(material);
        this.lit = lit;
    }

    public boolean isLit() {
        return lit;
    }
}
