// Stand-in for the Paper API: a player clicks the air or a block, maybe holding an item.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private Event.Result useItemInHand = Event.Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock) {
        super(player);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        // As on Paper, a click on the air has no block to use, so it starts cancelled; its item is
        // still used unless a handler cancels it again.
        super.setCancelled(clickedBlock == null);
    }

    /** Cancelling refuses the clicked block and the item in hand alike. */
    @Override
    public void setCancelled(boolean cancel) {
        super.setCancelled(cancel);
        useItemInHand = cancel ? Event.Result.DENY : Event.Result.DEFAULT;
    }

    public Event.Result useItemInHand() {
        return useItemInHand;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }
}
