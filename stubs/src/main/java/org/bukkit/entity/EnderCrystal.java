// Stand-in for the Paper API: the EnderCrystal entity.
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderCrystal extends Entity {
    public EnderCrystal(Location location) {
        super(location);
    }
}
