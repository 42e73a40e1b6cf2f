// Stand-in for the Paper API: a block exploded, with the blocks it breaks and their drop yield.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
    private final BlockState explodedBlockState;
    private final List<Block> blocks;
    private float yield;

    /** The block is already gone (air) when it fires; the exploded state says what it was. */
    public BlockExplodeEvent(Block block, BlockState explodedBlockState, List<Block> blocks, float yield) {
        super(block);
        this.explodedBlockState = explodedBlockState;
        this.blocks = blocks;
        this.yield = yield;
    }

    public BlockState getExplodedBlockState() {
        return explodedBlockState;
    }

    public List<Block> blockList() {
        return blocks;
    }

    public float getYield() {
        return yield;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }
}
