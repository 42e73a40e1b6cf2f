// Stand-in for the Paper API: the attributes the plugin sets, with a player's default value.
package org.bukkit.attribute;

public enum Attribute {
    WAYPOINT_RECEIVE_RANGE(60_000_000.0),
    WAYPOINT_TRANSMIT_RANGE(60_000_000.0);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
