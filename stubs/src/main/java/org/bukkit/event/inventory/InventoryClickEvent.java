// Stand-in for the Paper API: a click on a raw slot of a view (top slots first, then the player's).
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final InventoryAction action;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, int rawSlot, InventoryAction action, int hotbarButton) {
        super(view);
        this.rawSlot = rawSlot;
        this.action = action;
        this.hotbarButton = hotbarButton;
    }

    /** Null for a click outside the window. */
    public Inventory getClickedInventory() {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < getInventory().getSize() ? getInventory() : getView().getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null
                : clicked.getItem(clicked == getInventory() ? rawSlot : rawSlot - getInventory().getSize());
    }

    public ItemStack getCursor() {
        return getView().getCursor();
    }

    public InventoryAction getAction() {
        return action;
    }

    public int getHotbarButton() {
        return hotbarButton;
    }

    /**
     * Paper reads shift from the click type; here only MOVE_TO_OTHER_INVENTORY counts as a
     * shift-click.
     */
    public boolean isShiftClick() {
        return action == InventoryAction.MOVE_TO_OTHER_INVENTORY;
    }
}
