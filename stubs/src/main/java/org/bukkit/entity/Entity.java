// Stand-in for the Paper API: an entity in a world; it enters the world's entity list when made.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID id;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean removed;
    private boolean gravity = true;
    private boolean invulnerable;
    private boolean persistent = true;
    private boolean silent;
    private boolean customNameVisible;

    public Entity(Location location) {
        this(UUID.randomUUID(), location);
    }

    protected Entity(UUID id, Location location) {
        this.id = id;
        this.location = location.clone();
        getWorld().getEntities().add(this);
    }

    public UUID getUniqueId() {
        return id;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** A copy: changing it does not move the entity. */
    public Location getLocation() {
        return location.clone();
    }

    /**
     * This stub always succeeds, even for a removed entity, which it puts back in the world's
     * list, and for one with passengers; Paper returns false in those cases.
     */
    public boolean teleport(Location to) {
        getWorld().getEntities().remove(this);
        location = to.clone();
        getWorld().getEntities().add(this);
        return true;
    }

    /** Entities of the same world within the given distance on each axis. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity other : getWorld().getEntities()) {
            Location at = other.location;
            if (other != this && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
                near.add(other);
            }
        }
        return near;
    }

    public void remove() {
        removed = true;
        getWorld().getEntities().remove(this);
    }

    public boolean isDead() {
        return removed;
    }

    public boolean isValid() {
        return !isDead() && getWorld().getEntities().contains(this);
    }

    /**
     * This stub returns the stored vector itself, so changing it changes the velocity; Paper gives
     * a new vector.
     */
    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public Set<String> getScoreboardTags() {
        return tags;
    }

    public boolean addScoreboardTag(String tag) {
        return tags.add(tag);
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }
}
