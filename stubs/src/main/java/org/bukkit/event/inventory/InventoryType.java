// Stand-in for the Paper API: kinds of inventory.
package org.bukkit.event.inventory;

public enum InventoryType {
    ANVIL, CHEST, CRAFTING, ENCHANTING, MERCHANT, PLAYER, SHULKER_BOX, WORKBENCH
}
