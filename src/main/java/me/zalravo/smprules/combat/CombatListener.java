package me.zalravo.smprules.combat;

import me.zalravo.smprules.SmpRulesPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitTask;

/**
 * Combat-tagging, elytra/trident-in-combat and relog-as-kill rules.
 *
 *  - Tags both players on any player-vs-player damage; everything below keys off the tag.
 *  - Elytra: disabled while in combat (gliding is cancelled, and tagging stops an active glide).
 *  - Trident: disabled while in combat (covers throws + riptide, per-event check).
 *  - Quitting while in combat kills you (broadcasts + sets health to 0), unless punish-combat-log is off.
 *  - A ticking action-bar shows remaining combat time.
 */
public final class CombatListener implements Listener {

    private final SmpRulesPlugin plugin;
    private final CombatTracker tracker = new CombatTracker();
    private BukkitTask actionBarTask;

    public CombatListener(SmpRulesPlugin plugin) {
        this.plugin = plugin;
    }

    private long tagMillis() {
        // Config is in seconds and is read on each call, so a reload applies at once. Example: 15
        // → 15000 ms.
        return plugin.getConfig().getLong("combat.tag-seconds", 15) * 1000L;
    }

    public void start() {
        // The first run happens after 20 ticks, then every 20 ticks (about once per second).
        actionBarTask = plugin.getServer().getScheduler()
                .runTaskTimer(plugin, this::updateActionBars, 20L, 20L);
    }

    public void stop() {
        if (actionBarTask != null) {
            actionBarTask.cancel();
            actionBarTask = null;
        }
    }

    /** Tag both combatants on any player-vs-player damage. Ignores self-damage. */
    @EventHandler(ignoreCancelled = true)
    public void onPvpDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        Player attacker = resolveAttacker(event);
        if (attacker == null || attacker.equals(victim)) return;

        // Anti elytra-mace: no landing a mace hit off an elytra dive. Return before tagging,
        // so a cancelled hit doesn't tag anyone.
        if (plugin.getConfig().getBoolean("combat.no-elytra-mace", true)
                && event.getDamager() instanceof Player
                && attacker.getInventory().getItemInMainHand().getType() == Material.MACE) {
            long grace = plugin.getConfig().getLong("combat.elytra-mace-grace-ms", 2000);
            // The grace window catches hits landed just after a glide toggles off, such as hitting
            // right after landing from a dive.
            if (attacker.isGliding() || tracker.glidedWithin(attacker, grace)) {
                event.setCancelled(true);
                attacker.sendMessage(Component.text("No elytra-macing on this server.", NamedTextColor.RED));
                return;
            }
        }

        // Read once so attacker and victim get the same setting.
        boolean stopGlide = plugin.getConfig().getBoolean("combat.no-elytra-in-combat", true);
        tagPlayer(attacker, stopGlide);
        tagPlayer(victim, stopGlide);
    }

    /** Records glide toggles for the elytra-mace grace window and blocks gliding in combat. */
    @EventHandler
    public void onToggleGlide(EntityToggleGlideEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Recorded before the cancel check and on both start and stop, so even a refused glide
        // attempt opens the elytra-mace grace window.
        tracker.markGlide(player);
        if (event.isGliding()
                && plugin.getConfig().getBoolean("combat.no-elytra-in-combat", true)
                && tracker.isInCombat(player, tagMillis())) {
            event.setCancelled(true);
            player.sendMessage(Component.text("You can't use an elytra while in combat.", NamedTextColor.RED));
        }
    }

    /** Block trident throws in combat. */
    // Not ignoreCancelled: an air click comes already cancelled, as it has no block to use.
    @EventHandler
    public void onTridentUse(PlayerInteractEvent event) {
        if (!plugin.getConfig().getBoolean("combat.no-trident-in-combat", true)) return;
        Action action = event.getAction();
        // Left-clicks and physical actions never use a trident, so they pass through.
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        // getItem() is null for an empty hand.
        if (item == null || item.getType() != Material.TRIDENT) return;

        Player player = event.getPlayer();
        if (!tracker.isInCombat(player, tagMillis())) return;

        event.setCancelled(true);
        player.sendMessage(Component.text("You can't use a trident while in combat.", NamedTextColor.RED));
    }

    /** Blocks trident projectiles launched by players in combat. */
    @EventHandler(ignoreCancelled = true)
    public void onTridentLaunch(ProjectileLaunchEvent event) {
        // Throws are checked here as well as on interact, so a trident is blocked whether it is
        // caught when charging or when launched.
        if (!plugin.getConfig().getBoolean("combat.no-trident-in-combat", true)) return;
        if (!(event.getEntity() instanceof Trident trident)) return;
        ProjectileSource shooter = trident.getShooter();
        if (!(shooter instanceof Player player)) return;
        if (!tracker.isInCombat(player, tagMillis())) return;

        event.setCancelled(true);
        player.sendMessage(Component.text("You can't use a trident while in combat.", NamedTextColor.RED));
    }

    /** Blocks riptide while in combat. */
    @EventHandler(ignoreCancelled = true)
    public void onRiptide(PlayerRiptideEvent event) {
        if (!plugin.getConfig().getBoolean("combat.no-trident-in-combat", true)) return;
        Player player = event.getPlayer();
        if (tracker.isInCombat(player, tagMillis())) {
            event.setCancelled(true);
            player.sendMessage(Component.text("You can't use a trident while in combat.", NamedTextColor.RED));
        }
    }

    /** Combat-logging in combat kills you. */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (plugin.getConfig().getBoolean("combat.punish-combat-log", true)
                && !player.isDead() && player.getHealth() > 0 && tracker.isInCombat(player, tagMillis())) {
            Bukkit.broadcast(Component.text(player.getName() + " logged out while in combat!", NamedTextColor.RED));
            player.setHealth(0);
        }
        // State is cleared on every quit, punished or not, so the maps do not grow and a rejoin
        // starts untagged.
        tracker.clear(player);
    }

    /** Stamps combat on a player and (optionally) stops an in-progress glide. */
    private void tagPlayer(Player player, boolean stopGlide) {
        // Each hit re-tags, so the timer restarts from the full duration.
        tracker.tag(player);
        if (stopGlide && player.isGliding()) {
            player.setGliding(false);
        }
    }

    private void updateActionBars() {
        long tagMillis = tagMillis();
        for (Player player : Bukkit.getOnlinePlayers()) {
            long remaining = tracker.remainingMillis(player, tagMillis);
            // Expired or untagged players get no update, and their last action bar fades on its
            // own.
            if (remaining <= 0) continue;
            // Rounds up so the display never undercounts. Example: 14001 ms → 15s, 1 ms → 1s.
            long seconds = Math.max(1, (remaining + 999) / 1000);
            player.sendActionBar(Component.text("In combat: " + seconds + "s", NamedTextColor.RED));
        }
    }

    /** The real player behind a hit, including projectile shooters. Null for env/mob damage. */
    private Player resolveAttacker(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player direct) return direct;
        if (event.getDamager() instanceof Projectile projectile) {
            ProjectileSource shooter = projectile.getShooter();
            if (shooter instanceof Player fromProjectile) return fromProjectile;
        }
        return null;
    }
}
