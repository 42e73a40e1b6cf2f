// Stand-in for the Paper API: the ExperienceOrb entity.
package org.bukkit.entity;

import org.bukkit.Location;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(Location location) {
        super(location);
    }
}
