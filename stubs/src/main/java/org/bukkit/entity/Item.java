// Stand-in for the Paper API: an item stack lying in the world, with who threw it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;
    private UUID thrower;

    public Item(Location location, ItemStack stack) {
        super(location);
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public UUID getThrower() {
        return thrower;
    }

    public void setThrower(UUID thrower) {
        this.thrower = thrower;
    }
}
