// Stand-in for the Paper API: the potion effect types the plugin names.
package org.bukkit.potion;

public enum PotionEffectType {
    INVISIBILITY, STRENGTH
}
