/*
 * Wires up every rule at startup and shuts the scheduled ones down on disable. onEnable creates
 * each rule with this plugin as its host and hands shared objects to the classes that need them:
 * the item rules and mace tracker go to their listeners and commands, and the dimension gate goes
 * to its command. Some rules are kept in fields because onDisable and the config setters must
 * reach them later. The border and villager accessors read and write config.yml directly, and
 * saving a border size re-applies all borders at once.
 */
package me.zalravo.smprules;

import me.zalravo.smprules.combat.CombatListener;
import me.zalravo.smprules.command.DimensionCommand;
import me.zalravo.smprules.command.MaceCommand;
import me.zalravo.smprules.command.SmpRulesCommand;
import me.zalravo.smprules.dimensions.DimensionGate;
import me.zalravo.smprules.items.ItemRuleListener;
import me.zalravo.smprules.items.ItemRules;
import me.zalravo.smprules.rules.CrystalDamageListener;
import me.zalravo.smprules.rules.CustomRecipeRule;
import me.zalravo.smprules.rules.DragonEggStrengthRule;
import me.zalravo.smprules.rules.FastXpOrbRule;
import me.zalravo.smprules.rules.InvisibleKillDeathMessageRule;
import me.zalravo.smprules.rules.MaceCarryRule;
import me.zalravo.smprules.rules.MaceEnchantRule;
import me.zalravo.smprules.rules.MaceLocatorRule;
import me.zalravo.smprules.rules.MaceLossRule;
import me.zalravo.smprules.rules.MaceTracker;
import me.zalravo.smprules.rules.RespawnAnchorDamageListener;
import me.zalravo.smprules.rules.TntExplosionPassthroughRule;
import me.zalravo.smprules.rules.VillagerTradeRule;
import me.zalravo.smprules.rules.WorldBorderRule;

import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point — registers the feature listeners and commands.
 */
public final class SmpRulesPlugin extends JavaPlugin {

    /**
     * Fields are assigned step by step in onEnable and stay null until their step runs, which is
     * why every later use checks for null.
     */
    private ItemRules itemRules;
    private MaceLocatorRule maceLocator;
    private MaceTracker maceTracker;
    private DragonEggStrengthRule dragonEggStrength;
    private FastXpOrbRule fastXpOrb;
    private CombatListener combatListener;
    private WorldBorderRule worldBorder;
    private CustomRecipeRule customRecipes;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet, so every getConfig read below
        // finds a file.
        saveDefaultConfig();

        PluginManager pm = getServer().getPluginManager();

// Crafting recipes first, then the item and mace rules sharing one tracker.
customRecipes = new CustomRecipeRule(this);
customRecipes.register();
itemRules = new ItemRules(this);
itemRules.load();
// The tracker is registered and started before ItemRuleListener and MaceCommand, which are given
// this same instance.
maceTracker = new MaceTracker(this);
pm.registerEvents(maceTracker, this);
maceTracker.start();
pm.registerEvents(new ItemRuleListener(this, itemRules, maceTracker), this);
pm.registerEvents(new MaceEnchantRule(), this);
pm.registerEvents(new MaceCarryRule(), this);
pm.registerEvents(new MaceLossRule(this, itemRules), this);
// Goes through register, so a command missing from plugin.yml logs a warning and the remaining
// setup still runs.
register("smprules", new SmpRulesCommand(this, itemRules));
register("mace", new MaceCommand(maceTracker));

// Other SmpRules events.
pm.registerEvents(new CrystalDamageListener(this), this);
pm.registerEvents(new RespawnAnchorDamageListener(this), this);
pm.registerEvents(new TntExplosionPassthroughRule(), this);
combatListener = new CombatListener(this);
pm.registerEvents(combatListener, this);
combatListener.start();
pm.registerEvents(new InvisibleKillDeathMessageRule(), this);
pm.registerEvents(new VillagerTradeRule(this), this);
worldBorder = new WorldBorderRule(this);
pm.registerEvents(worldBorder, this);
// Applies the configured border sizes to the worlds at startup; reloadRules and setWorldBorderSize
// call this again.
worldBorder.applyAll();
maceLocator = new MaceLocatorRule(this);
pm.registerEvents(maceLocator, this);
maceLocator.start();
dragonEggStrength = new DragonEggStrengthRule(this);
dragonEggStrength.start();
fastXpOrb = new FastXpOrbRule(this);
fastXpOrb.start();
// The gate is kept only as a local; after load it lives on through its listener registration and
// its command.
DimensionGate dimensionGate = new DimensionGate(this);
dimensionGate.load();
pm.registerEvents(dimensionGate, this);
register("dimension", new DimensionCommand(dimensionGate));
getLogger().info("SmpRules enabled.");
    }

    @Override
    public void onDisable() {
        // A component is stopped only if onEnable got far enough to create it.
        if (maceLocator != null) maceLocator.stop();
        if (maceTracker != null) maceTracker.stop();
        if (dragonEggStrength != null) {
            dragonEggStrength.stop();
        }
        if (combatListener != null) combatListener.stop();
        if (fastXpOrb != null) fastXpOrb.stop();
        if (customRecipes != null) customRecipes.unregister();
        getLogger().info("SmpRules disabled.");
    }

    /** Reloads config.yml and reapplies the item rules and world borders. */
    public void reloadRules() {
        // The config is reloaded first so that load and applyAll see the new values.
        reloadConfig();
        if (itemRules != null) itemRules.load();
        if (worldBorder != null) worldBorder.applyAll();
    }

    // === World border: per-dimension ===

    /** The Overworld border size. */
    public double getWorldBorderSize() {
        return getWorldBorderSize(World.Environment.NORMAL);
    }

    public double getWorldBorderSize(World.Environment env) {
        // A per-dimension key wins, then the shared world-border.size, then 3000. For NETHER it
        // reads world-border.nether.size; if that is unset it uses world-border.size; if both are
        // unset it returns 3000.
        return getConfig().getDouble("world-border." + borderKey(env) + ".size",
                getConfig().getDouble("world-border.size", 3000));
    }

    /** Sets the Overworld border size. */
    public void setWorldBorderSize(double size) {
        setWorldBorderSize(World.Environment.NORMAL, size);
    }

    /** Sets a dimension's border size and reapplies all borders. */
    public void setWorldBorderSize(World.Environment env, double size) {
        // Only the per-dimension key is written, so the shared fallback still applies to the other
        // dimensions that have no key of their own.
        getConfig().set("world-border." + borderKey(env) + ".size", size);
        saveConfig();
        if (worldBorder != null) worldBorder.applyAll();
    }

    private String borderKey(World.Environment env) {
        // NETHER maps to nether and THE_END to end; NORMAL and any other environment use the
        // overworld key.
        return switch (env) {
            case NETHER -> "nether";
            case THE_END -> "end";
            default -> "overworld";
        };
    }

    // === Villager instant restock ===

    public boolean isVillagerInstantRestockEnabled() {
        // Off unless the config sets it to true.
        return getConfig().getBoolean("villagers.instant-restock", false);
    }

    public void setVillagerInstantRestockEnabled(boolean enabled) {
        getConfig().set("villagers.instant-restock", enabled);
        saveConfig();
    }

    // === internal ===

    private void register(String name, CommandExecutor handler) {
        // getCommand returns null for a name that plugin.yml does not declare.
        PluginCommand command = getCommand(name);
        if (command == null) {
            getLogger().warning("Command '" + name + "' is missing from plugin.yml.");
            return;
        }
        command.setExecutor(handler);
        // A handler that also completes tabs serves both roles, so it is registered as the
        // completer as well.
        if (handler instanceof TabCompleter completer) {
            command.setTabCompleter(completer);
        }
    }
}
