/*
 * Makes online players who carry a mace visible on other players' locator bars, while every player
 * transmits nothing on their own. A repeating task, started only when the config enables it, runs
 * apply for each player. Every player gets a receive range equal to the configured range and a
 * transmit range of 0. Each mace holder also gets an invisible marker armour stand at the bottom
 * of their world that transmits at the configured range in their place. Carved-pumpkin helmets are
 * moved off holders. waypointProxies maps holders to their stands; updateAll removes stands whose
 * player no longer holds a mace.
 */
package me.zalravo.smprules.rules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.zalravo.smprules.SmpRulesPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Container;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.scheduler.BukkitTask;

public final class MaceLocatorRule implements Listener {

    private final SmpRulesPlugin plugin;
    /**
     * Player UUID mapped to the time of their last warning in milliseconds, used for the
     * three-second throttle in warn.
     */
    private final Map<UUID, Long> lastWarning = new HashMap<>();
    private final Map<UUID, ArmorStand> waypointProxies = new HashMap<>();
    private BukkitTask task;

    /**
     * The tag lets proxy stands be found by scanning the worlds, including stands not tracked in
     * waypointProxies.
     */
    private static final String WAYPOINT_PROXY_TAG = "smprules_mace_waypoint_proxy";

    public MaceLocatorRule(SmpRulesPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        if (!plugin.getConfig().getBoolean("locator-bar.mace-holder-visible", true)) {
            return;
        }

        // Tagged stands are cleared before any new ones are created.
        removeTaggedWaypointProxies();
        // The interval is at least 1 tick, so 0 or a negative value becomes 1; the default of 20
        // ticks is one second.
        long interval = Math.max(1, plugin.getConfig().getLong("locator-bar.check-interval-ticks", 20));
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::updateAll, 1L, interval);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        removeWaypointProxies();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // A null task means the feature is disabled or stopped, so joining players are left
        // untouched.
        if (task == null) {
            return;
        }

        apply(event.getPlayer());
    }

    private void updateAll() {
        Set<UUID> holders = new HashSet<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (apply(player)) {
                holders.add(player.getUniqueId());
            }
        }
        // A holder missing from this pass's set, including one who went offline, has their stand
        // removed from the world and from the map.
        waypointProxies.entrySet().removeIf(entry -> {
            if (!holders.contains(entry.getKey())) {
                entry.getValue().remove();
                return true;
            }
            return false;
        });
    }

    private boolean apply(Player player) {
        double range = plugin.getConfig().getDouble("locator-bar.range", 10000.0);
        boolean holder = holdsMace(player);

        if (holder) {
            enforceVisible(player);
            syncWaypointProxy(player, range);
        }

        // Holders get these values too: they transmit through their proxy, never through
        // themselves.
        setRange(player, Attribute.WAYPOINT_RECEIVE_RANGE, range);
        setRange(player, Attribute.WAYPOINT_TRANSMIT_RANGE, 0.0);
        return holder;
    }

    private void setRange(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // The value is written only when it differs, so repeated runs with unchanged ranges make
        // no updates; entities without the attribute return null and are skipped.
        if (instance != null && instance.getBaseValue() != value) {
            instance.setBaseValue(value);
        }
    }

    private boolean holdsMace(Player player) {
        PlayerInventory inventory = player.getInventory();
        // Storage contents cover the main inventory and hotbar; the offhand is checked separately
        // below.
        for (ItemStack item : inventory.getStorageContents()) {
            if (containsMace(item)) {
                return true;
            }
        }
        return containsMace(inventory.getItemInOffHand());
    }

    private boolean containsMace(ItemStack item) {
        if (item == null) {
            return false;
        }
        // The same recursive search as in the carry rule, reaching maces inside bundles and
        // container items at any depth.
        if (item.getType() == Material.MACE) {
            return true;
        }
        if (!item.hasItemMeta()) {
            return false;
        }

        if (item.getItemMeta() instanceof BundleMeta bundleMeta && bundleMeta.hasItems()) {
            for (ItemStack bundled : bundleMeta.getItems()) {
                if (containsMace(bundled)) {
                    return true;
                }
            }
        }

        if (item.getItemMeta() instanceof BlockStateMeta blockStateMeta && blockStateMeta.hasBlockState()) {
            var blockState = blockStateMeta.getBlockState();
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

    private void enforceVisible(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.CARVED_PUMPKIN) {
            return;
        }

        // The helmet slot is cleared before addItem, so the pumpkin can land in any free slot;
        // whatever does not fit is dropped at the player's position.
        player.getInventory().setHelmet(null);
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(helmet);
        for (ItemStack item : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), item);
        }
        warn(player, "Carved pumpkins cannot hide the Mace holder.");
    }

    private void syncWaypointProxy(Player player, double range) {
        ArmorStand proxy = waypointProxies.get(player.getUniqueId());
        // The stand is recreated when it is missing, dead, or in a different world from the
        // player, and a stale one is removed first.
        if (proxy == null || proxy.isDead() || !proxy.getWorld().equals(player.getWorld())) {
            if (proxy != null) {
                proxy.remove();
            }
            proxy = spawnWaypointProxy(player);
            waypointProxies.put(player.getUniqueId(), proxy);
        }

        // Teleported on every run so the stand keeps following the player's horizontal position.
        proxy.teleport(proxyLocation(player));
        // The stand receives nothing and transmits at the configured range.
        setRange(proxy, Attribute.WAYPOINT_RECEIVE_RANGE, 0.0);
        setRange(proxy, Attribute.WAYPOINT_TRANSMIT_RANGE, range);
    }

    private ArmorStand spawnWaypointProxy(Player player) {
        return player.getWorld().spawn(proxyLocation(player), ArmorStand.class,
                CreatureSpawnEvent.SpawnReason.CUSTOM, false, armorStand -> {
                    // The stand is configured by this callback before it is added to the world. It
                    // is a non-persistent marker, so it is not saved with the chunk and has no
                    // collision or visible body.
                    armorStand.setMarker(true);
                    armorStand.setVisible(false);
                    armorStand.setSmall(true);
                    armorStand.setBasePlate(false);
                    armorStand.setArms(false);
                    armorStand.setGravity(false);
                    armorStand.setInvulnerable(true);
                    armorStand.setPersistent(false);
                    armorStand.setSilent(true);
                    armorStand.setCollidable(false);
                    armorStand.setCustomNameVisible(false);
                    armorStand.setRemoveWhenFarAway(false);
                    armorStand.addScoreboardTag(WAYPOINT_PROXY_TAG);
                });
    }

    private Location proxyLocation(Player player) {
        Location location = player.getLocation();
        // Keeps the player's x and z but sets y one block above the world floor: with a minimum
        // height of -64 that gives -63.
        location.setY(player.getWorld().getMinHeight() + 1.0);
        return location;
    }

    private void removeWaypointProxies() {
        for (ArmorStand proxy : waypointProxies.values()) {
            proxy.remove();
        }
        waypointProxies.clear();
        // The tagged scan also catches stands that are not in the map.
        removeTaggedWaypointProxies();
    }

    private void removeTaggedWaypointProxies() {
        for (World world : Bukkit.getWorlds()) {
            for (ArmorStand armorStand : world.getEntitiesByClass(ArmorStand.class)) {
                if (armorStand.getScoreboardTags().contains(WAYPOINT_PROXY_TAG)) {
                    armorStand.remove();
                }
            }
        }
    }

    private void warn(Player player, String message) {
        long now = System.currentTimeMillis();
        Long last = lastWarning.get(player.getUniqueId());
        // Warnings are limited to one every 3000 ms per player: after a warning at 10000, none are
        // sent before 13000.
        if (last != null && now - last < 3000L) {
            return;
        }
        lastWarning.put(player.getUniqueId(), now);
        player.sendMessage(Component.text(message, NamedTextColor.RED));
    }
}
