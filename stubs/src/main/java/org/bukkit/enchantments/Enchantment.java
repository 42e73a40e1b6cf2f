// Stand-in for the Paper API: the enchantments the plugin names.
package org.bukkit.enchantments;

public enum Enchantment {
    BREACH, DENSITY
}
