/*
 * Ender crystal explosions keep their blast but lose their effect on blocks: the explode handler
 * empties the block list, sets the drop yield to zero and records the blast point for two ticks.
 * While a point is recorded, the ignite handler cancels any explosion-caused fire within ten
 * blocks of it. The damage handler cancels crystal hits on players unless crystals.damage-players
 * is true. The shared list of recent locations is the only link between the explode and ignite
 * handlers.
 */
package me.zalravo.smprules.rules;

import java.util.ArrayList;
import java.util.List;

import me.zalravo.smprules.SmpRulesPlugin;

import org.bukkit.Location;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

public class CrystalDamageListener implements Listener {

    private final SmpRulesPlugin plugin;
    private final List<Location> recentCrystalExplosions = new ArrayList<>();

    public CrystalDamageListener(SmpRulesPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onCrystalExplode(EntityExplodeEvent event) {
        if (!(event.getEntity() instanceof EnderCrystal)) {
            return;
        }

        // Emptying the block list keeps the explosion itself but leaves the terrain untouched, and
        // a zero yield means no block drops.
        event.blockList().clear();
        event.setYield(0f);
        // Recorded so that ignite events arriving in the next two ticks can be matched against
        // this point.
        rememberExplosion(event.getLocation());
    }

    @EventHandler(ignoreCancelled = true)
    public void onCrystalFire(BlockIgniteEvent event) {
        if (!isExplosionIgnite(event.getCause())) {
            return;
        }

        if (wasNearRecentCrystalExplosion(event.getBlock().getLocation())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onCrystalDamage(EntityDamageByEntityEvent event) {
        // The default of false means crystal damage to players is blocked unless the config turns
        // it on.
        if (plugin.getConfig().getBoolean("crystals.damage-players", false)) {
            return;
        }
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        // Cancel the entire damage event rather than reducing the damage.
        if (event.getDamager() instanceof EnderCrystal) {
            event.setCancelled(true);
        }
    }

    private boolean isExplosionIgnite(BlockIgniteEvent.IgniteCause cause) {
        return cause == BlockIgniteEvent.IgniteCause.EXPLOSION;
    }

    private void rememberExplosion(Location location) {
        // The clone is stored and later removed, so the entry does not depend on the event's
        // Location object; the task drops it after two ticks, about 0.1 s at 20 ticks per second.
        Location stored = location.clone();
        recentCrystalExplosions.add(stored);

        plugin.getServer().getScheduler().runTaskLater(plugin,
                () -> recentCrystalExplosions.remove(stored), 2L);
    }

    private boolean wasNearRecentCrystalExplosion(Location location) {
        for (Location explosion : recentCrystalExplosions) {
            if (explosion.getWorld() == location.getWorld()
                    && explosion.distanceSquared(location) <= 100.0) {
                return true;
            }
        }
        return false;
    }
}
