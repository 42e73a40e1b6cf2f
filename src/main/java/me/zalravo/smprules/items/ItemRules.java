package me.zalravo.smprules.items;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zalravo.smprules.SmpRulesPlugin;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads and persists item limitations from {@code items.yml}. Each configured
 * material is either {@link Mode#BAN BANned} (cannot craft/place/use) or
 * {@link Mode#LIMIT limited} to a number crafted server-wide. Also keeps the
 * server-wide crafted count per limited item, persisted so it survives restarts.
 *
 * <p>items.yml looks like:
 *
 * <pre>
 * item-rules:
 *   MACE:
 *     mode: LIMIT
 *     limit: 1          # at most one crafted server-wide
 *     crafted: 0        # running count, maintained for you
 * </pre>
 */
public final class ItemRules {

    public enum Mode { BAN, LIMIT }

    /**
     * limit matters only for LIMIT. A BAN rule always stores 0.
     */
    public record Rule(Mode mode, int limit) {
        public static Rule ban() {
            return new Rule(Mode.BAN, 0);
        }

        public static Rule limit(int max) {
            // Negatives are clamped. Example: limit(-3) stores 0, which blocks every craft.
            return new Rule(Mode.LIMIT, Math.max(0, max));
        }
    }

    private final SmpRulesPlugin plugin;
    private final Map<Material, Rule> rules = new EnumMap<>(Material.class);
    private File file;
    private YamlConfiguration data;

    public ItemRules(SmpRulesPlugin plugin) {
        this.plugin = plugin;
    }

    /** (Re)loads rules from items.yml. Safe to call repeatedly for /smprules reload. */
    public void load() {
        // Crafted counts are not in this map. They live in data and are re-read from the file
        // below.
        rules.clear();
        file = new File(plugin.getDataFolder(), "items.yml");

        if (!file.exists()) {
            writeDefaults();
        }
        data = YamlConfiguration.loadConfiguration(file);

        ConfigurationSection section = data.getConfigurationSection("item-rules");
        // Without the section, no rules load and every item is unrestricted.
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            Material material = parseMaterial(key);
            if (material == null) {
                plugin.getLogger().warning("Unknown item in items.yml: " + key + " (skipped)");
                continue;
            }
            // An entry without a mode is treated as BAN, even if it has a limit. Matching ignores
            // case, so "limit" works.
            String modeRaw = section.getString(key + ".mode", "BAN");
            Mode mode;
            try {
                mode = Mode.valueOf(modeRaw.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Unknown mode '" + modeRaw + "' for " + key + " (skipped)");
                continue;
            }
            // A LIMIT entry without a limit key gets 1.
            rules.put(material, mode == Mode.LIMIT
                    ? Rule.limit(section.getInt(key + ".limit", 1))
                    : Rule.ban());
        }
    }

    private void writeDefaults() {
        YamlConfiguration def = new YamlConfiguration();
        def.options().setHeader(List.of(
                "SmpRules item limitations.",
                "Manage these live with /smprules (works from the console too):",
                "  /smprules ban <item>            -> no craft, place, or use",
                "  /smprules limit <item> <count>  -> only <count> crafted server-wide",
                "  /smprules allow <item>          -> remove the limitation",
                "  /smprules list | info <item> | reset <item> | reload",
                "Changes made through those commands are saved back here automatically."));
        def.set("item-rules.MACE.mode", "LIMIT");
        def.set("item-rules.MACE.limit", 1);
        try {
            plugin.getDataFolder().mkdirs();
            def.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not write items.yml: " + ex.getMessage());
        }
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not save items.yml: " + ex.getMessage());
        }
    }

    public Rule getRule(Material material) {
        return rules.get(material);
    }

    public Map<Material, Rule> all() {
        // Returns a copy, so callers cannot change the live rules.
        return new EnumMap<>(rules);
    }

    /** Adds/updates a ban for {@code material} and persists. */
    public void ban(Material material) {
        rules.put(material, Rule.ban());
        persist(material);
    }

    /** Adds/updates a limit for {@code material} and persists. */
    public void limit(Material material, int count) {
        rules.put(material, Rule.limit(count));
        persist(material);
    }

    /** Removes any rule for {@code material} and deletes its section from items.yml. */
    public void allow(Material material) {
        rules.remove(material);
        // Removing the whole section also drops the crafted count, so a later limit starts from 0.
        data.set("item-rules." + material.name(), null);
        save();
    }

    /** Writes the current in-memory rule for {@code material} into items.yml. */
    private void persist(Material material) {
        String path = "item-rules." + material.name();
        // Non-null, because ban and limit put the rule just before calling this.
        Rule rule = rules.get(material);
        data.set(path + ".mode", rule.mode().name());
        // Setting null removes the limit key for bans. The crafted key is left as it is.
        data.set(path + ".limit", rule.mode() == Mode.LIMIT ? rule.limit() : null);
        save();
    }

    /** Current server-wide crafted count for a material (0 if never counted). */
    public int getCraftedCount(Material material) {
        // Returns 0 before the first load. The count is stored only in the YAML data, never in
        // Rule.
        return data == null ? 0 : data.getInt("item-rules." + material.name() + ".crafted", 0);
    }

    /** Sets the server-wide crafted count for a material and persists it. */
    public void setCraftedCount(Material material, int count) {
        // Negative counts are stored as 0. Every change rewrites the whole file immediately.
        data.set("item-rules." + material.name() + ".crafted", Math.max(0, count));
        save();
    }

    /** Increments the server-wide crafted count for a material and persists it. */
    public void incrementCrafted(Material material, int by) {
        setCraftedCount(material, getCraftedCount(material) + by);
    }

    /** Resolves an item name ("MACE", "minecraft:mace", "end crystal") to a material. */
    public static Material parseMaterial(String input) {
        if (input == null) {
            return null;
        }
        // matchMaterial accepts forms like "minecraft:mace" or "end crystal". The second lookup
        // tries the exact upper-cased name.
        Material material = Material.matchMaterial(input);
        if (material != null) {
            return material;
        }
        return Material.getMaterial(input.toUpperCase(Locale.ROOT));
    }

    /** "END_CRYSTAL" -> "End Crystal". */
    public static String displayName(Material material) {
        // Example: MUSIC_DISC_13 becomes "Music Disc 13". Each word is capitalised on its first
        // character only.
        String[] words = material.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
        }
        return sb.toString();
    }
}
