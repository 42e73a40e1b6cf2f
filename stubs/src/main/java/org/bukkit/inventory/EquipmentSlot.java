// Stand-in for the Paper API: the hands and the head.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, HEAD
}
