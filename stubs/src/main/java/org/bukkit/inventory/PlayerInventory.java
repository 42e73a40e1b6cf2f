// Stand-in for the Paper API: a player's 36 storage slots, then boots to helmet, then the off-hand.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private static final int HELMET = 39;
    private static final int OFF_HAND = 40;

    public PlayerInventory() {
        super(InventoryType.PLAYER, 41, 36);
    }

    /** Slot 0 is the held hotbar slot; an empty hand gives air, as on Paper. */
    public ItemStack getItemInMainHand() {
        return orAir(getItem(0));
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    public ItemStack getHelmet() {
        return getItem(HELMET);
    }

    public void setHelmet(ItemStack item) {
        setItem(HELMET, item);
    }

    public ItemStack getItem(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> getItemInMainHand();
            case OFF_HAND -> getItemInOffHand();
        };
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(getContents(), 36);
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
