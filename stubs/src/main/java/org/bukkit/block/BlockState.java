// Stand-in for the Paper API: the state of a block, as an item's block-state meta holds it.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {
    private final Material type;

    public BlockState(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }
}
