// Stand-in for the Paper API: what caused a damage event and where.
package org.bukkit.damage;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * A plain class here, while Paper's DamageSource is an interface made through a builder.
 */
public class DamageSource {
    private final DamageType type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Location sourceLocation;

    public DamageSource(DamageType type, Entity causingEntity, Entity directEntity, Location sourceLocation) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.sourceLocation = sourceLocation;
    }

    public DamageType getDamageType() {
        return type;
    }

    public Entity getCausingEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Location getSourceLocation() {
        return sourceLocation;
    }
}
