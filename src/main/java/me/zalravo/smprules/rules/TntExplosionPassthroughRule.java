/*
 * Forces explosions from primed TNT and TNT minecarts to go through by uncancelling their explode
 * and damage events at HIGHEST priority, after listeners at lower priorities have run. Because
 * ignoreCancelled is false, each handler also receives events that those listeners already
 * cancelled.
 */
package me.zalravo.smprules.rules;

import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.minecart.ExplosiveMinecart;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

public final class TntExplosionPassthroughRule implements Listener {
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onTntSourceDamage(EntityDamageEvent event) {
        // Both the direct and the causing entity are checked, so the damage is matched whether the
        // TNT or the minecart is the direct source or only the cause.
        if (event.getDamageSource().getDirectEntity() instanceof TNTPrimed
            || event.getDamageSource().getCausingEntity() instanceof TNTPrimed
            || event.getDamageSource().getDirectEntity() instanceof ExplosiveMinecart
            || event.getDamageSource().getCausingEntity() instanceof ExplosiveMinecart) {
            event.setCancelled(false);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onTntDamage(EntityDamageByEntityEvent event) {
        // EntityDamageByEntityEvent is also an EntityDamageEvent, so the handler above runs for it
        // too; this handler matches on the damager alone.
        if (event.getDamager() instanceof TNTPrimed || event.getDamager() instanceof ExplosiveMinecart) {
            event.setCancelled(false);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onTntExplode(EntityExplodeEvent event) {
        if (event.getEntity() instanceof TNTPrimed || event.getEntity() instanceof ExplosiveMinecart) {
            event.setCancelled(false);
        }
    }
}
