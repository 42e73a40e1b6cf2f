// Stand-in for the Paper API: a block catches fire.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockIgniteEvent extends BlockEvent implements Cancellable {
    /**
     * Paper's IgniteCause has more causes, such as LAVA and SPREAD.
     */
    public enum IgniteCause { ENDER_CRYSTAL, EXPLOSION, FLINT_AND_STEEL }

    private final IgniteCause cause;

    public BlockIgniteEvent(Block block, IgniteCause cause) {
        super(block);
        this.cause = cause;
    }

    public IgniteCause getCause() {
        return cause;
    }
}
