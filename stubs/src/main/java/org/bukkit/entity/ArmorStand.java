// Stand-in for the Paper API: an armor stand and the look the plugin gives it.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    private boolean marker;
    private boolean visible = true;
    private boolean small;
    private boolean basePlate = true;
    private boolean arms;
    private boolean collidable = true;
    private boolean removeWhenFarAway = true;

    public ArmorStand(Location location) {
        super(location);
    }

    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Small, base plate, arms, collidable and remove-when-far-away are stored, but here they
     * cannot be read back and change nothing.
     */
    public void setSmall(boolean small) {
        this.small = small;
    }

    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    public void setArms(boolean arms) {
        this.arms = arms;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public void setRemoveWhenFarAway(boolean remove) {
        this.removeWhenFarAway = remove;
    }
}
