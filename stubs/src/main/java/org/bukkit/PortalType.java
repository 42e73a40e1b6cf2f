// Stand-in for the Paper API: the kinds of portal an entity can use.
package org.bukkit;

public enum PortalType {
    NETHER, ENDER
}
