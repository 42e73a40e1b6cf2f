// Stand-in for the Paper API: a world's border, its center and size.
package org.bukkit;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 59_999_968.0D;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }
}
