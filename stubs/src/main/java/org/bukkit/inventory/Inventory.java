// Stand-in for the Paper API: an inventory of numbered slots.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final ItemStack[] slots;
    /** addItem fills only the first {@code storage} slots. */
    private final int storage;

    public Inventory(InventoryType type, int size) {
        this(type, size, size);
    }

    protected Inventory(InventoryType type, int size, int storage) {
        this.type = type;
        this.slots = new ItemStack[size];
        this.storage = storage;
    }

    public InventoryType getType() {
        return type;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /** Puts each stack in the first empty storage slot; what finds none comes back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = 0;
            while (free < storage && slots[free] != null) {
                free++;
            }
            if (free < storage) {
                slots[free] = items[i];
            } else {
                leftover.put(i, items[i]);
            }
        }
        return leftover;
    }
}
