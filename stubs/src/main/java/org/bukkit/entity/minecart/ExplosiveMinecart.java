// Stand-in for the Paper API: a minecart carrying TNT.
package org.bukkit.entity.minecart;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class ExplosiveMinecart extends Entity {
    public ExplosiveMinecart(Location location) {
        super(location);
    }
}
