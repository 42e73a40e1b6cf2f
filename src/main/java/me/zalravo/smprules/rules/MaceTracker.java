/*
 * Tracks who holds the Mace and since when, and reports it through status(). A repeating task
 * started by start() scans online players every second and adopts the first one carrying a Mace,
 * either directly or inside a bundle or container item. Pickups and crafting update the holder
 * straight away. Manual drops are remembered per item entity, so a pickup by another player is
 * announced as a gift. The holder fields change only when a new carrier is found, so the last
 * known holder stays recorded while offline or after the Mace is gone; stop() cancels the timer
 * that start() creates.
 */
package me.zalravo.smprules.rules;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.zalravo.smprules.SmpRulesPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.scheduler.BukkitTask;

public final class MaceTracker implements Listener {
    private final SmpRulesPlugin plugin;
    /**
     * Maps the UUID of a dropped item entity to the UUID of the player who dropped it.
     */
    private final Map<UUID, UUID> manualDrops = new HashMap<>();

    private BukkitTask task;
    private UUID holderId;
    private String holderName;
    /**
     * Wall-clock time at which the current holder took over; it stays the same while the same
     * player keeps being found.
     */
    private long heldSinceMillis;

    public MaceTracker(SmpRulesPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // The first scan runs after one tick, then one runs every 20 ticks.
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::scanOnlinePlayers, 1L, 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void markCrafted(Player player) {
        setHolder(player);
    }

    public Status status() {
        Player onlineHolder = findOnlineHolder();
        if (onlineHolder != null) {
            setHolder(onlineHolder);
        }
        // Returns null until some player has been recorded. For example, a holder set 90,000 ms
        // ago gives heldMillis 90000, which is shown as "1m 30s".
        return holderId == null ? null : new Status(holderName, System.currentTimeMillis() - heldSinceMillis);
    }

    @EventHandler(ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        ItemStack item = event.getItemDrop().getItemStack();
        if (containsMace(item)) {
            // Keyed by item entity UUID. Entries leave the map when the item is picked up, or here
            // once their item is gone (despawned, burnt, taken by a hopper).
            manualDrops.keySet().removeIf(id -> plugin.getServer().getEntity(id) == null);
            manualDrops.put(event.getItemDrop().getUniqueId(), event.getPlayer().getUniqueId());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player receiver)) {
            return;
        }

        ItemStack item = event.getItem().getItemStack();
        if (!containsMace(item)) {
            return;
        }

        // The entry is removed even when the receiver is the dropper, so it does not outlive its
        // item entity.
        UUID giverId = manualDrops.remove(event.getItem().getUniqueId());
        // Deferred one tick because the pickup event fires before the stack enters the receiver's
        // inventory; if no Mace is there by then, nothing changes.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (!hasMace(receiver)) {
                return;
            }
            // Picking up your own drop is not announced, and a Mace with no recorded dropper is
            // not announced either.
            if (giverId != null && !giverId.equals(receiver.getUniqueId())) {
                OfflinePlayer giver = Bukkit.getOfflinePlayer(giverId);
                String giverName = giver.getName() == null ? "Someone" : giver.getName();
                plugin.getServer().broadcast(Component.text(
                    giverName + " gave " + receiver.getName() + " the Mace",
                    NamedTextColor.GOLD
                ));
            }
            setHolder(receiver);
        });
    }

    private void scanOnlinePlayers() {
        Player onlineHolder = findOnlineHolder();
        if (onlineHolder != null) {
            setHolder(onlineHolder);
        }
    }

    private Player findOnlineHolder() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Iteration order decides which player is picked when more than one carries a Mace.
            if (hasMace(player)) {
                return player;
            }
        }
        return null;
    }

    private void setHolder(Player player) {
        // When the same player is found again, the start time is kept and only the name, which may
        // have changed, is refreshed.
        if (player.getUniqueId().equals(holderId)) {
            holderName = player.getName();
            return;
        }

        holderId = player.getUniqueId();
        holderName = player.getName();
        heldSinceMillis = System.currentTimeMillis();
    }

    private boolean hasMace(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (containsMace(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsMace(ItemStack item) {
        if (item == null) {
            return false;
        }
        if (item.getType() == Material.MACE) {
            return true;
        }
        if (!item.hasItemMeta()) {
            return false;
        }
        // Bundles and container items such as shulker boxes are searched recursively, so a Mace
        // nested at any depth counts.
        if (item.getItemMeta() instanceof BundleMeta bundleMeta && bundleMeta.hasItems()) {
            for (ItemStack bundled : bundleMeta.getItems()) {
                if (containsMace(bundled)) {
                    return true;
                }
            }
        }
        if (item.getItemMeta() instanceof BlockStateMeta blockStateMeta && blockStateMeta.hasBlockState()) {
            BlockState blockState = blockStateMeta.getBlockState();
            if (blockState instanceof Container container) {
                for (ItemStack stored : container.getInventory().getContents()) {
                    if (containsMace(stored)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public record Status(String holderName, long heldMillis) {
        /**
         * For example, 3,725,000 ms is 1 hour, 2 minutes and 5 seconds, giving "1h 2m 5s". Under a
         * minute only seconds are shown, and zero minutes still appear when hours are present, as
         * in "1h 0m 9s".
         */
        public String formattedDuration() {
            Duration duration = Duration.ofMillis(heldMillis);
            long hours = duration.toHours();
            long minutes = duration.toMinutesPart();
            long seconds = duration.toSecondsPart();
            if (hours > 0) {
                return hours + "h " + minutes + "m " + seconds + "s";
            }
            if (minutes > 0) {
                return minutes + "m " + seconds + "s";
            }
            return seconds + "s";
        }
    }
}
