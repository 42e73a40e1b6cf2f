/*
 * Pulls experience orbs toward online players on a repeating task. The task reads the config on
 * every run, so the on/off switch and the radius take effect without a restart. Each run searches
 * a box around every player and steers each orb found there. Orbs right next to a player are
 * snapped onto them, and the rest get a velocity toward the player that grows with distance. start
 * and stop share the single task handle.
 */
package me.zalravo.smprules.rules;

import me.zalravo.smprules.SmpRulesPlugin;

import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public final class FastXpOrbRule {

    private final SmpRulesPlugin plugin;
    private BukkitTask task;

    public FastXpOrbRule(SmpRulesPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // First run after 1 tick, then every 2 ticks, which is ten times a second at 20 ticks per
        // second.
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::pullNearbyOrbs, 1L, 2L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void pullNearbyOrbs() {
        if (!plugin.getConfig().getBoolean("xp.fast-pickup", true)) {
            return;
        }

        double radius = plugin.getConfig().getDouble("xp.fast-pickup-radius", 4.0);
        // The vertical half-size is never below 2, so a small radius still reaches orbs a little
        // above or below: radius 1.0 searches 1 × 2 × 1 half-extents.
        double radiusY = Math.max(2.0, radius);
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            for (Entity entity : player.getNearbyEntities(radius, radiusY, radius)) {
                if (entity instanceof ExperienceOrb orb) {
                    pullToward(player, orb);
                }
            }
        }
    }

    private void pullToward(Player player, ExperienceOrb orb) {
        if (!orb.isValid() || orb.isDead()) {
            return;
        }

        // Aims at a point 0.6 blocks above the player's feet rather than at the feet.
        Vector towardPlayer = player.getLocation().add(0.0, 0.6, 0.0).toVector()
                .subtract(orb.getLocation().toVector());
        double distance = towardPlayer.length();

        // Within 0.35 blocks the orb is placed on the player directly, instead of being given a
        // velocity that could overshoot.
        if (distance < 0.35) {
            orb.teleport(player.getLocation().add(0.0, 0.25, 0.0));
            return;
        }

        // Speed rises with distance up to a cap of 1.2: at distance 2 it is 0.45 + 0.36 = 0.81,
        // and at distance 5 the formula gives 1.35, which is capped to 1.2.
        double speed = Math.min(1.2, 0.45 + (distance * 0.18));
        orb.setVelocity(towardPlayer.normalize().multiply(speed));
    }
}
