// Stand-in for the Paper API: what an inventory click does.
package org.bukkit.event.inventory;

public enum InventoryAction {
    HOTBAR_SWAP, MOVE_TO_OTHER_INVENTORY, NOTHING, PICKUP_ALL, PICKUP_ALL_INTO_BUNDLE, PICKUP_SOME_INTO_BUNDLE,
    PLACE_ALL, PLACE_ONE, PLACE_SOME, SWAP_WITH_CURSOR
}
