// Stand-in for the Paper API: the state of a block, as an item's block-state meta holds it.
package org.bukkit.block;

public class BlockState {
}
