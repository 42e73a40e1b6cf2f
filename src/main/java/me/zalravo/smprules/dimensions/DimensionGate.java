package me.zalravo.smprules.dimensions;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.zalravo.smprules.SmpRulesPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Gates access to the Nether and the End. Each can be opened or closed
 * independently. Closed means: no one can travel into it through portals or
 * teleports, anyone inside when it closes is sent to the overworld, and anyone
 * joining inside it is sent there too.
 *
 * <p>State is persisted to {@code dimensions.yml} and edited with /dimension,
 * so it survives restarts. Both gates start closed on first run.
 */
public final class DimensionGate implements Listener {

    private final SmpRulesPlugin plugin;
    /**
     * An environment missing from this set counts as open, so clearing the set opens everything,
     * and NORMAL stays open unless setOpen closes it.
     */
    private final EnumSet<World.Environment> closed = EnumSet.noneOf(World.Environment.class);
    /**
     * Time of the last "closed" message per player UUID, read and written only by notifyClosed.
     */
    private final Map<UUID, Long> lastMessage = new HashMap<>();

    private File file;
    private YamlConfiguration data;

    /** Anti-spam: at most one "closed" message per player per 3 seconds. */
    private static final long MESSAGE_COOLDOWN_MS = 3000;

    public DimensionGate(SmpRulesPlugin plugin) {
        this.plugin = plugin;
    }

    /** (Re)loads state from dimensions.yml, creating it with both closed if absent. */
    public void load() {
        // Cleared first so a reload that now reads open: true really reopens a dimension instead
        // of leaving a stale entry closed.
        closed.clear();
        file = new File(plugin.getDataFolder(), "dimensions.yml");
        if (!file.exists()) {
            writeDefaults();
        }
        // If writeDefaults failed, the file is still absent and this gives an empty config, so
        // both gates read as closed below.
        data = YamlConfiguration.loadConfiguration(file);

        // Only NETHER and THE_END are read. Keys look like dimensions.THE_END.open, matching
        // writeDefaults and setOpen.
        for (World.Environment env : gateable()) {
            // Unknown -> closed (safe default).
            if (!data.getBoolean("dimensions." + env.name() + ".open", false)) {
                closed.add(env);
            }
        }
        plugin.getLogger().info("Dimensions - Nether: "
                + (isOpen(World.Environment.NETHER) ? "open" : "closed")
                + ", End: " + (isOpen(World.Environment.THE_END) ? "open" : "closed") + ".");
    }

    private void writeDefaults() {
        YamlConfiguration def = new YamlConfiguration();
        def.options().setHeader(List.of(
                "Which dimensions players may enter. Manage live with /dimension:",
                "  /dimension open <nether|end>   -> allow entry",
                "  /dimension close <nether|end>  -> block entry (players inside are sent home)",
                "  /dimension status",
                "Both start closed so you can open them on your season schedule."));
        def.set("dimensions.NETHER.open", false);
        def.set("dimensions.THE_END.open", false);
        try {
            plugin.getDataFolder().mkdirs();
            def.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not write dimensions.yml: " + ex.getMessage());
        }
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not save dimensions.yml: " + ex.getMessage());
        }
    }

    /**
     * A fresh set on each call, so no caller can change the list of gated environments.
     */
    private static EnumSet<World.Environment> gateable() {
        return EnumSet.of(World.Environment.NETHER, World.Environment.THE_END);
    }

    public boolean isOpen(World.Environment env) {
        return !closed.contains(env);
    }

    /** Opens/closes a dimension and persists it. Closing also evicts current occupants. */
    public void setOpen(World.Environment env, boolean open) {
        // Memory is updated before saving, so a failed save still changes behaviour until the next
        // load.
        if (open) {
            closed.remove(env);
        } else {
            closed.add(env);
        }
        data.set("dimensions." + env.name() + ".open", open);
        save();
        // Only closing moves players. Opening leaves everyone where they are.
        if (!open) {
            evict(env);
        }
    }

    /**
     * HIGH runs after lower-priority listeners, and trips they already cancelled are skipped.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPortal(PlayerPortalEvent event) {
        World.Environment target = destinationEnvironment(event);
        // A null target means the destination could not be resolved, and the trip is allowed.
        if (target != null && !isOpen(target)) {
            event.setCancelled(true);
            notifyClosed(event.getPlayer(), target);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        // Ignore our own shove home and ordinary staff teleports.
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN
                || event.getCause() == PlayerTeleportEvent.TeleportCause.COMMAND) {
            return;
        }
        World.Environment target = destinationEnvironment(event);
        if (target != null && !isOpen(target)) {
            event.setCancelled(true);
            notifyClosed(event.getPlayer(), target);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityPortal(EntityPortalEvent event) {
        World.Environment target = destinationEnvironment(event);
        if (target != null && !isOpen(target)) {
            event.setCancelled(true);
            notifyPassengers(event.getEntity(), target);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        World.Environment env = player.getWorld().getEnvironment();
        // env is captured now so the message names the dimension the player joined in.
        if (closed.contains(env)) {
            // Move them on the next tick rather than during the join event.
            plugin.getServer().getScheduler().runTask(plugin, () -> sendHome(player, env));
        }
    }

    /**
     * Resolves where a portal trip leads. When the concrete destination world is
     * known we use its environment; otherwise we fall back to translating the
     * portal cause from an overworld origin.
     */
    private World.Environment destinationEnvironment(PlayerPortalEvent event) {
        // A resolved destination world takes precedence over guessing from the cause.
        Location to = event.getTo();
        if (to != null && to.getWorld() != null) {
            return to.getWorld().getEnvironment();
        }
        World from = event.getFrom().getWorld();
        // The fallback applies only from the overworld. From the Nether or End, a portal leads
        // somewhere ungated, so null is returned. Example: NETHER_PORTAL from a NORMAL world gives
        // NETHER.
        if (from == null || from.getEnvironment() != World.Environment.NORMAL) {
            return null;
        }
        return switch (event.getCause()) {
            case NETHER_PORTAL -> World.Environment.NETHER;
            case END_PORTAL -> World.Environment.THE_END;
            default -> null;
        };
    }

    /** Only a change of environment counts; moves within the same dimension return null. */
    private World.Environment destinationEnvironment(PlayerTeleportEvent event) {
        Location to = event.getTo();
        if (to != null && to.getWorld() != null) {
            World.Environment target = to.getWorld().getEnvironment();
            // Moves within one environment return null, so a player already inside a closed
            // dimension can still teleport around in it.
            return target == event.getFrom().getWorld().getEnvironment() ? null : target;
        }
        return null;
    }

    private World.Environment destinationEnvironment(EntityPortalEvent event) {
        Location to = event.getTo();
        if (to != null && to.getWorld() != null) {
            return to.getWorld().getEnvironment();
        }
        World from = event.getFrom().getWorld();
        if (from == null || from.getEnvironment() != World.Environment.NORMAL) {
            return null;
        }
        // Entity trips are guessed from the portal type, since this event has no player teleport
        // cause.
        return switch (event.getPortalType()) {
            case NETHER -> World.Environment.NETHER;
            case ENDER -> World.Environment.THE_END;
            default -> null;
        };
    }

    private void evict(World.Environment env) {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Matches by environment, so players in every loaded world of that environment are
            // moved.
            if (player.getWorld().getEnvironment() == env) {
                sendHome(player, env);
            }
        }
    }

    private void sendHome(Player player, World.Environment env) {
        World overworld = overworld();
        // overworld() is null only with no worlds loaded, and then the player stays put.
        if (overworld == null) {
            return;
        }
        // A plugin-caused teleport, so onTeleport lets it through.
        player.teleport(overworld.getSpawnLocation());
        player.sendMessage(Component.text(
                "The " + label(env) + " is closed - you've been sent back to the overworld.",
                NamedTextColor.RED));
    }

    private void notifyClosed(Player player, World.Environment env) {
        long now = System.currentTimeMillis();
        Long last = lastMessage.get(player.getUniqueId());
        // Example: a message at 1000 ms silences a denial at 3500 (2500 < 3000) but not one at
        // 4000. The time is stored only when a message is sent, so repeated denials don't extend
        // the quiet period.
        if (last != null && now - last < MESSAGE_COOLDOWN_MS) {
            return;
        }
        lastMessage.put(player.getUniqueId(), now);
        player.sendMessage(Component.text("The " + label(env) + " is closed right now.", NamedTextColor.RED));
    }

    /** Messages any players riding along when a non-player entity is denied. */
    private void notifyPassengers(Entity entity, World.Environment env) {
        // Only direct passengers are messaged, and only if they are players.
        for (Entity passenger : entity.getPassengers()) {
            if (passenger instanceof Player player) {
                notifyClosed(player, env);
            }
        }
    }

    /**
     * Returns the first NORMAL world in load order, else the first loaded world, else null.
     */
    private World overworld() {
        for (World world : plugin.getServer().getWorlds()) {
            if (world.getEnvironment() == World.Environment.NORMAL) {
                return world;
            }
        }
        return plugin.getServer().getWorlds().isEmpty() ? null : plugin.getServer().getWorlds().get(0);
    }

    public static String label(World.Environment env) {
        return switch (env) {
            case NETHER -> "Nether";
            case THE_END -> "End";
            // Other environments show their raw enum name, e.g. "NORMAL".
            default -> env.name();
        };
    }
}
