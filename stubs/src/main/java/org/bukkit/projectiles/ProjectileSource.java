// Stand-in for the Paper API: something that can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
