// Stand-in for the Paper API: the ItemFrame entity.
package org.bukkit.entity;

import org.bukkit.Location;

public class ItemFrame extends Entity {
    public ItemFrame(Location location) {
        super(location);
    }
}
