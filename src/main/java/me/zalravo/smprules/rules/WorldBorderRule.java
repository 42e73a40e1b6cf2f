/*
 * Sets each world's border size and centre from the config when world-border.enabled is true,
 * which is also the default. applyAll covers worlds already loaded, and onWorldLoad covers worlds
 * loaded later.
 */
package me.zalravo.smprules.rules;

import me.zalravo.smprules.SmpRulesPlugin;

import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;

public final class WorldBorderRule implements Listener {
    private final SmpRulesPlugin plugin;

    public WorldBorderRule(SmpRulesPlugin plugin) {
        this.plugin = plugin;
    }

    public void applyAll() {
        if (!enabled()) {
            return;
        }
        for (World world : plugin.getServer().getWorlds()) {
            apply(world);
        }
    }

    @EventHandler
    public void onWorldLoad(WorldLoadEvent event) {
        if (enabled()) {
            apply(event.getWorld());
        }
    }

    private boolean enabled() {
        return plugin.getConfig().getBoolean("world-border.enabled", true);
    }

    private void apply(World world) {
        String key = environmentKey(world.getEnvironment());
        double globalSize = plugin.getConfig().getDouble("world-border.size", 3000.0);
        // Per-environment values override the global ones. For example, a Nether world with
        // world-border.size 3000 and world-border.nether.size 1000 gets 1000; with no nether entry
        // it gets 3000, and if neither key is set it also gets 3000.0.
        double size = plugin.getConfig().getDouble("world-border." + key + ".size", globalSize);
        double centerX = plugin.getConfig().getDouble("world-border." + key + ".center-x",
            plugin.getConfig().getDouble("world-border.center-x", 0.0));
        double centerZ = plugin.getConfig().getDouble("world-border." + key + ".center-z",
            plugin.getConfig().getDouble("world-border.center-z", 0.0));

        WorldBorder border = world.getWorldBorder();
        border.setCenter(centerX, centerZ);
        // The size is applied at once, because setSize is given no transition time.
        border.setSize(size);
    }

    private String environmentKey(World.Environment environment) {
        return switch (environment) {
            case NETHER -> "nether";
            case THE_END -> "end";
            // NORMAL and every other environment, including CUSTOM, share the overworld keys.
            default -> "overworld";
        };
    }
}
