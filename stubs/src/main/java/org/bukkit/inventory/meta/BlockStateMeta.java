// Stand-in for the Paper API: the block state a block item carries, such as a shulker box's contents.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public class BlockStateMeta extends ItemMeta {
    private BlockState state;

    public BlockStateMeta(BlockState state) {
        this.state = state;
    }

    public boolean hasBlockState() {
        return state != null;
    }

    public BlockState getBlockState() {
        return state;
    }

    public void setBlockState(BlockState state) {
        this.state = state;
    }
}
