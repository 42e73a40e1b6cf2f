// Stand-in for the Paper API: a non-player entity goes through a portal.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.PortalType;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityPortalEvent extends EntityEvent implements Cancellable {
    private final Location from;
    /**
     * Fixed here; on Paper a handler can change the destination with setTo.
     */
    private final Location to;
    private final PortalType type;

    public EntityPortalEvent(Entity entity, Location from, Location to, PortalType type) {
        super(entity);
        this.from = from;
        this.to = to;
        this.type = type;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }

    public PortalType getPortalType() {
        return type;
    }
}
