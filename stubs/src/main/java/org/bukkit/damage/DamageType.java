// Stand-in for the Paper API: kinds of damage.
package org.bukkit.damage;

public enum DamageType {
    BAD_RESPAWN_POINT, EXPLOSION, GENERIC, PLAYER_ATTACK
}
