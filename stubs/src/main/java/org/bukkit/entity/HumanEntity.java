// Stand-in for the Paper API: a living entity with a player inventory.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {
    private final PlayerInventory inventory = new PlayerInventory();

    protected HumanEntity(UUID id, Location location) {
        super(id, location);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }
}
