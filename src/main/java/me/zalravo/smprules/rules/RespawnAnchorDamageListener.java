/*
 * Stops respawn anchor explosions outside the Nether from breaking blocks or starting fires, and
 * unless the config allows it, from hurting players. Each use of an anchor outside the Nether, and
 * each anchor blast, records its location for 10 ticks. Fires lit by explosions, and
 * bad-respawn-point damage to players, are cancelled when they fall within 10 blocks of any
 * recorded location. The use is recorded before the blast, so effects of the same explosion
 * already find it.
 */
package me.zalravo.smprules.rules;

import java.util.ArrayList;
import java.util.List;

import me.zalravo.smprules.SmpRulesPlugin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class RespawnAnchorDamageListener implements Listener {
    private final SmpRulesPlugin plugin;
    /**
     * Holds the locations of anchor uses and blasts from the last 10 ticks; each is removed by its
     * own scheduled task.
     */
    private final List<Location> recentAnchorExplosions = new ArrayList<>();

    public RespawnAnchorDamageListener(SmpRulesPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onAnchorUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) {
            return;
        }
        if (event.getClickedBlock().getType() != Material.RESPAWN_ANCHOR) {
            return;
        }
        // Anchors set spawn points normally in the Nether, so using them there is not recorded.
        if (event.getClickedBlock().getWorld().getEnvironment() == World.Environment.NETHER) {
            return;
        }
        rememberExplosion(event.getClickedBlock().getLocation());
    }

    @EventHandler(ignoreCancelled = true)
    public void onAnchorExplode(BlockExplodeEvent event) {
        // The anchor is already air when its blast fires, so the state before it is checked.
        if (event.getExplodedBlockState().getType() != Material.RESPAWN_ANCHOR) {
            return;
        }
        // Emptying the block list and setting the yield to zero let the blast happen but stop it
        // from destroying blocks or dropping items.
        event.blockList().clear();
        event.setYield(0.0f);
        rememberExplosion(event.getBlock().getLocation());
    }

    @EventHandler(ignoreCancelled = true)
    public void onAnchorFire(BlockIgniteEvent event) {
        if (event.getCause() != BlockIgniteEvent.IgniteCause.EXPLOSION) {
            return;
        }
        if (wasNearRecentAnchorExplosion(event.getBlock().getLocation())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onAnchorDamage(EntityDamageEvent event) {
        // Setting respawn-anchors.damage-players to true lets anchor blasts hurt players again; by
        // default players are protected.
        if (plugin.getConfig().getBoolean("respawn-anchors.damage-players", false)) {
            return;
        }
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        if (event.getDamageSource().getDamageType() != DamageType.BAD_RESPAWN_POINT) {
            return;
        }
        Location source = event.getDamageSource().getSourceLocation();
        if (source != null && wasNearRecentAnchorExplosion(source)) {
            event.setCancelled(true);
        }
    }

    private void rememberExplosion(Location location) {
        // Cloned so that later changes to the caller's mutable Location cannot move the stored
        // point.
        Location stored = location.clone();
        recentAnchorExplosions.add(stored);
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> recentAnchorExplosions.remove(stored), 10L);
    }

    private boolean wasNearRecentAnchorExplosion(Location location) {
        for (Location explosion : recentAnchorExplosions) {
            // The distance is squared, so 100.0 means within 10 blocks; a point 6 blocks east and
            // 8 blocks south is exactly 10 away and still matches. Locations in different worlds
            // never match.
            if (explosion.getWorld() == location.getWorld() && explosion.distanceSquared(location) <= 100.0) {
                return true;
            }
        }
        return false;
    }
}
