/*
 * Announces when the one Mace is lost and makes it craftable again by resetting the Mace crafting
 * limit in ItemRules. A Mace item entity that despawns or takes lava, fire or void damage counts
 * as lost. A death also counts when the holder had a Mace but none is among the drops. When the
 * Mace does drop on death, the owner is remembered for 40 ticks, so the item entity that spawns
 * near them is tagged with their UUID as thrower and a later loss message can name them. Manual
 * drops are tagged the same way.
 */
package me.zalravo.smprules.rules;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.zalravo.smprules.SmpRulesPlugin;
import me.zalravo.smprules.items.ItemRules;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;

public final class MaceLossRule implements Listener {
    private final SmpRulesPlugin plugin;
    private final ItemRules rules;
    /**
     * Maps player UUID to name for players who died with a Mace in their drops within the last 40
     * ticks; onMaceSpawn reads it to pick an owner and to turn that owner's name back into a UUID.
     */
    private final Map<UUID, String> recentDeathDrops = new HashMap<>();
    /**
     * Holds the server tick of the last announced loss. Starting at -200 lets the first unlock
     * pass the 100-tick throttle even at tick 0, since 0 - (-200) = 200.
     */
    private long lastUnlockTick = -200;

    public MaceLossRule(SmpRulesPlugin plugin, ItemRules rules) {
        this.plugin = plugin;
        this.rules = rules;
    }

    @EventHandler(ignoreCancelled = true)
    public void onMaceDespawn(ItemDespawnEvent event) {
        if (isMace(event.getEntity().getItemStack())) {
            // The thrower set by onMaceDrop or onMaceSpawn supplies the name; a Mace with no
            // thrower is announced as lost by "Someone".
            unlockMace(ownerName(event.getEntity()));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onMaceDrop(PlayerDropItemEvent event) {
        if (isMace(event.getItemDrop().getItemStack())) {
            // Recording the dropper as thrower lets ownerName credit them if this entity later
            // despawns or burns.
            event.getItemDrop().setThrower(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onMaceSpawn(ItemSpawnEvent event) {
        if (!isMace(event.getEntity().getItemStack())) {
            return;
        }
        // Death drops spawn as item entities without a thrower, so the dead player is matched by
        // distance instead.
        String owner = nearestRecentDeathOwner(event.getEntity());
        if (owner != null) {
            event.getEntity().setThrower(playerUuid(owner));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onMaceDestroyed(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Item item) || !isMace(item.getItemStack())) {
            return;
        }
        if (event.getCause() == EntityDamageEvent.DamageCause.LAVA
            || event.getCause() == EntityDamageEvent.DamageCause.FIRE
            || event.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK
            || event.getCause() == EntityDamageEvent.DamageCause.VOID) {
            // Only these four causes count as destroying the Mace; other damage to the item entity
            // is ignored here.
            unlockMace(ownerName(item));
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getPlayer();
        // With the inventory kept on death, the Mace stays with its holder.
        if (!hasMace(player) || event.getKeepInventory()) {
            return;
        }
        // The Mace will exist as an item entity, so the loss is left to the despawn and
        // destruction handlers. The entry expires after 40 ticks, which is two seconds at 20 ticks
        // per second.
        if (dropsContainMace(event)) {
            recentDeathDrops.put(player.getUniqueId(), player.getName());
            plugin.getServer().getScheduler().runTaskLater(plugin,
                () -> recentDeathDrops.remove(player.getUniqueId()), 40L);
            return;
        }
        // The holder had a Mace but none is in the drops, so no item entity will carry it and it
        // is treated as lost at once.
        unlockMace(player.getName());
    }

    private boolean hasMace(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (isMace(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean dropsContainMace(PlayerDeathEvent event) {
        for (ItemStack item : event.getDrops()) {
            if (isMace(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMace(ItemStack item) {
        return item != null && item.getType() == Material.MACE;
    }

    private void unlockMace(String playerName) {
        // Allows at most one announcement per 100 ticks, so several loss events for the same Mace,
        // such as fire damage on back-to-back ticks, give a single message and reset.
        long tick = plugin.getServer().getCurrentTick();
        if (tick - lastUnlockTick < 100) {
            return;
        }
        lastUnlockTick = tick;

        // Resets the Mace crafting allowance in ItemRules to a limit of one with nothing crafted
        // yet.
        rules.limit(Material.MACE, 1);
        rules.setCraftedCount(Material.MACE, 0);
        plugin.getServer().broadcast(Component.text(
            "The Mace was lost by " + playerName + ". A new one is now craftable.",
            NamedTextColor.GOLD
        ));

        Title title = Title.title(
            Component.text("Mace Lost", NamedTextColor.RED),
            Component.text(playerName + " lost the Mace", NamedTextColor.GOLD),
            Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(4), Duration.ofMillis(800))
        );
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            player.showTitle(title);
        }
    }

    private String ownerName(Item item) {
        UUID thrower = item.getThrower();
        if (thrower == null) {
            return "Someone";
        }
        String name = Bukkit.getOfflinePlayer(thrower).getName();
        return name == null ? "Someone" : name;
    }

    /**
     * Does a reverse lookup from name to UUID over recentDeathDrops and returns the first matching
     * key, or null when no entry has that name.
     */
    private UUID playerUuid(String name) {
        for (Map.Entry<UUID, String> entry : recentDeathDrops.entrySet()) {
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private String nearestRecentDeathOwner(Item item) {
        Player nearest = null;
        // The distances are squared, so 16.0 limits the search to players within 4 blocks of the
        // spawned item in the same world. The closest player with a recent death wins.
        double nearestDistance = 16.0;
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (!recentDeathDrops.containsKey(player.getUniqueId()) || player.getWorld() != item.getWorld()) {
                continue;
            }
            double distance = player.getLocation().distanceSquared(item.getLocation());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = player;
            }
        }
        return nearest == null ? null : nearest.getName();
    }
}
