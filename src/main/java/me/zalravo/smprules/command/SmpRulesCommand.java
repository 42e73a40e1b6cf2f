/*
 * Dispatches the admin subcommands for item rules, crafting counters, border sizes, villager
 * restock, the Mace reset and config reload. All state lives in ItemRules and the plugin.
 * onCommand switches on the lowercased first argument, and each branch validates its own arguments
 * through the parse helpers. Those helpers message the sender and return null on bad input, so a
 * branch simply stops. onTabComplete mirrors the same tree by argument position, suggesting
 * subcommands, material names, environments, sizes and toggle words. Every path of onCommand
 * returns true, so Bukkit's own usage text is never shown.
 */
package me.zalravo.smprules.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zalravo.smprules.SmpRulesPlugin;
import me.zalravo.smprules.items.ItemRules;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/** The admin command tree: item limitations, crafting counters, border sizes and villager restock. */
public final class SmpRulesCommand implements CommandExecutor, TabCompleter {

    private final SmpRulesPlugin plugin;
    private final ItemRules rules;

    public SmpRulesCommand(SmpRulesPlugin plugin, ItemRules rules) {
        this.plugin = plugin;
        this.rules = rules;
    }

    /**
     * The largest border size accepted. The words infinite and unlimited map to it, and formatSize
     * prints any size at or above it as "infinite".
     */
    private static final double MAX_WORLD_BORDER_SIZE = 59_999_968.0D;

    /**
     * Used only for tab completion. onCommand dispatches through its own switch, so adding a
     * subcommand needs both places updated.
     */
    private static final List<String> SUBCOMMANDS = List.of(
            "list", "info", "ban", "limit", "allow", "reset", "mace-lost", "border",
            "villager-restock", "reload", "help"
    );

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, label);
            return true;
        }

        // When requireMaterial yields null it has already told the sender why, so each branch just
        // stops.
        Material m;
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "list" -> doList(sender);

            case "info" -> {
                // A null material here falls through to the final return true instead of returning
                // early.
                m = requireMaterial(sender, args, 1);
                if (m != null) doInfo(sender, m);
            }

            case "ban" -> {
                m = requireMaterial(sender, args, 1);
                if (m == null) return true;
                rules.ban(m);
                ok(sender, ItemRules.displayName(m) + " is now BANNED (no craft, place, or use).");
            }

            case "limit" -> {
                m = requireMaterial(sender, args, 1);
                if (m == null) return true;
                if (args.length < 3) {
                    err(sender, "Usage: /" + label + " limit <item> <count>");
                    return true;
                }
                // parseCount rejects negatives and non-integers, so 0 is a valid limit.
                Integer count = parseCount(sender, args[2]);
                if (count == null) return true;
                rules.limit(m, count);
                // The counter is read after limit() has run, so the message shows whatever count
                // ItemRules holds at that point.
                ok(sender, ItemRules.displayName(m) + " is now LIMITED to " + count
                        + " server-wide (crafted so far: " + rules.getCraftedCount(m) + ").");
            }

            case "allow" -> {
                m = requireMaterial(sender, args, 1);
                if (m == null) return true;
                rules.allow(m);
                ok(sender, ItemRules.displayName(m) + " has no limitation now.");
            }

            case "reset" -> {
                m = requireMaterial(sender, args, 1);
                if (m == null) return true;
                // Only the counter is zeroed. A ban or limit rule on the item is left as it was.
                rules.setCraftedCount(m, 0);
                ok(sender, "Reset the crafted counter for " + ItemRules.displayName(m) + " to 0.");
            }

            case "border" -> doBorder(sender, label, args);

            case "villager-restock" -> doVillagerRestock(sender, label, args);

            case "mace-lost" -> doMaceLost(sender);

            case "reload" -> {
                plugin.reloadRules();
                ok(sender, "Reloaded config.yml and items.yml.");
            }

            default -> {
                // The raw argument is echoed as typed, followed by the full help list.
                err(sender, "Unknown subcommand '" + args[0] + "'.");
                sendHelp(sender, label);
            }
        }
        return true;
    }

    private void doList(CommandSender sender) {
        Map<Material, ItemRules.Rule> all = rules.all();
        if (all.isEmpty()) {
            info(sender, "No item limitations are set.");
            return;
        }
        info(sender, "Item limitations (" + all.size() + "):");
        // Entries print in the map's iteration order. Limited items show crafted/limit, e.g.
        // "LIMIT 1/3 crafted" when one of three has been made.
        all.forEach((material, rule) -> {
            String line = rule.mode() == ItemRules.Mode.BAN
                    ? " - " + ItemRules.displayName(material) + ": BANNED"
                    : " - " + ItemRules.displayName(material) + ": LIMIT "
                            + rules.getCraftedCount(material) + "/" + rule.limit() + " crafted";
            sender.sendMessage(Component.text(line, NamedTextColor.GRAY));
        });
    }

    private void doInfo(CommandSender sender, Material material) {
        ItemRules.Rule rule = rules.getRule(material);
        if (rule == null) {
            info(sender, ItemRules.displayName(material) + ": no limitation.");
        } else if (rule.mode() == ItemRules.Mode.BAN) {
            info(sender, ItemRules.displayName(material) + ": BANNED (can't be crafted, placed, or used).");
        } else {
            info(sender, ItemRules.displayName(material) + ": LIMITED to " + rule.limit()
                    + " server-wide. Crafted so far: " + rules.getCraftedCount(material) + ".");
        }
    }

    private void doBorder(CommandSender sender, String label, String[] args) {
        // With no second argument, all three environments' sizes are printed on one line, each
        // through formatSize.
        if (args.length == 1) {
            info(sender, "Border sizes: overworld "
                    + formatSize(plugin.getWorldBorderSize(World.Environment.NORMAL))
                    + ", nether " + formatSize(plugin.getWorldBorderSize(World.Environment.NETHER))
                    + ", end " + formatSize(plugin.getWorldBorderSize(World.Environment.THE_END))
                    + " blocks.");
            return;
        }

        // If args[1] is not an environment name, it is tried as a size for the single-argument
        // setter and reported as the overworld. So "border 5000" and "border overworld 5000" go
        // through different plugin setters.
        World.Environment environment = parseEnvironment(args[1]);
        if (environment == null) {
            Double size = parseBorderSize(sender, args[1]);
            // parseBorderSize has already sent its own error here, so the sender gets two red
            // lines: the reason, then the usage.
            if (size == null) {
                err(sender, "Usage: /" + label + " border [overworld|nether|end] <size>");
                return;
            }
            plugin.setWorldBorderSize(size);
            ok(sender, "Overworld border size set to " + formatSize(size) + " blocks.");
            return;
        }

        if (args.length < 3) {
            err(sender, "Usage: /" + label + " border " + args[1] + " <size>");
            return;
        }
        // The size needs a third argument; with it missing or invalid, the usage line repeats the
        // environment word exactly as typed.
        Double size = parseBorderSize(sender, args[2]);
        if (size == null) {
            err(sender, "Usage: /" + label + " border " + args[1] + " <size>");
            return;
        }
        plugin.setWorldBorderSize(environment, size);
        ok(sender, displayEnvironment(environment) + " border size set to " + formatSize(size)
                + " blocks.");
    }

    /** Handles the villager-restock subcommand: on, off or status. */
    private void doVillagerRestock(CommandSender sender, String label, String[] args) {
        // A missing second argument and "status" both only report the current setting without
        // changing it.
        if (args.length == 1 || args[1].equalsIgnoreCase("status")) {
            info(sender, "Villager instant restock is "
                    + (plugin.isVillagerInstantRestockEnabled() ? "ON." : "OFF."));
            return;
        }

        // parseToggle returns null for any word outside its on/off synonyms, and that selects the
        // usage error.
        Boolean enabled = parseToggle(args[1]);
        if (enabled == null) {
            err(sender, "Usage: /" + label + " villager-restock <on|off|status>");
            return;
        }
        plugin.setVillagerInstantRestockEnabled(enabled);
        ok(sender, "Villager instant restock is now " + (enabled ? "ON." : "OFF."));
    }

    /** Marks the Mace as lost so that a single new one can be crafted. */
    private void doMaceLost(CommandSender sender) {
        rules.limit(Material.MACE, 1); // make sure it's a single-craft item
        rules.setCraftedCount(Material.MACE, 0); // and open the counter for a fresh craft
        ok(sender, "The Mace was marked as lost. One Mace can be crafted again.");
    }

    // ------------------------------------------------------------------
    // Parsing & messaging helpers
    // ------------------------------------------------------------------

    /** Reads args[index] as a material, or reports an error and returns null. */
    private Material requireMaterial(CommandSender sender, String[] args, int index) {
        // index is the position of the item argument, e.g. 1 for "ban mace". Too few arguments
        // gives a hint message rather than an exception.
        if (args.length <= index) {
            err(sender, "You must name an item, e.g. mace or end_crystal.");
            return null;
        }
        // A null result from ItemRules.parseMaterial is passed on to the caller after reporting
        // the unknown item.
        Material m = ItemRules.parseMaterial(args[index]);
        if (m == null) {
            err(sender, "Unknown item: '" + args[index] + "'.");
        }
        return m;
    }

    private Integer parseCount(CommandSender sender, String raw) {
        try {
            int n = Integer.parseInt(raw);
            // Negative numbers are thrown into the same catch, so "-1" and "abc" get the same
            // message.
            if (n < 0) throw new NumberFormatException();
            return n;
        } catch (NumberFormatException ex) {
            err(sender, "Count must be a whole number 0 or greater.");
            return null;
        }
    }

    private Double parseBorderSize(CommandSender sender, String raw) {
        // The keywords are checked before parsing because Double.parseDouble would reject them.
        if (raw.equalsIgnoreCase("infinite") || raw.equalsIgnoreCase("unlimited")) {
            return MAX_WORLD_BORDER_SIZE;
        }
        try {
            double n = Double.parseDouble(raw);
            // Double.parseDouble accepts "NaN" and "Infinity", which isFinite rejects. Values
            // below 1 fail too, so 0.5 is refused and 1.5 is kept.
            if (!Double.isFinite(n) || n < 1.0D) throw new NumberFormatException();
            return n;
        } catch (NumberFormatException ex) {
            err(sender, "Border size must be a number 1 or greater.");
            return null;
        }
    }

    private String formatSize(double size) {
        // Examples: the maximum prints "infinite", 5000.0 prints "5000", and 1234.567 prints
        // "1234.57".
        if (size >= MAX_WORLD_BORDER_SIZE) return "infinite";
        if (size == Math.rint(size)) return Long.toString(Math.round(size));
        return String.format(Locale.ROOT, "%.2f", size);
    }

    private World.Environment parseEnvironment(String raw) {
        return switch (raw.toLowerCase(Locale.ROOT)) {
            // Only "nether" names the Nether here. "the_nether" yields null, is then tried as a
            // size and fails.
            case "overworld", "world", "normal" -> World.Environment.NORMAL;
            case "nether" -> World.Environment.NETHER;
            case "end", "the_end" -> World.Environment.THE_END;
            default -> null;
        };
    }

    private String displayEnvironment(World.Environment environment) {
        return switch (environment) {
            case NETHER -> "Nether";
            case THE_END -> "End";
            // default covers NORMAL and any other environment constant.
            default -> "Overworld";
        };
    }

    private Boolean parseToggle(String raw) {
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "on", "true", "yes", "enable", "enabled" -> true;
            case "off", "false", "no", "disable", "disabled" -> false;
            default -> null;
        };
    }

    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage(Component.text("SmpRules item limitations:", NamedTextColor.GOLD));
        String[] lines = {
                "/" + label + " list                 - show every limitation",
                "/" + label + " info  <item>          - show one item's rule",
                "/" + label + " ban   <item>          - block crafting, placing, and use",
                "/" + label + " limit <item> <count>  - allow only <count> crafted server-wide",
                "/" + label + " allow <item>          - remove any limitation",
                "/" + label + " reset <item>          - zero a limited item's counter",
                "/" + label + " mace-lost             - make one Mace craftable again",
                "/" + label + " border [world] [size]  - show or set dimension border sizes",
                "/" + label + " villager-restock <on|off|status> - villager trades never run out",
                "/" + label + " reload                - reload config.yml and items.yml"
        };
        for (String line : lines) {
            sender.sendMessage(Component.text("  " + line, NamedTextColor.GRAY));
        }
    }

    private void ok(CommandSender sender, String msg) {
        sender.sendMessage(Component.text(msg, NamedTextColor.GREEN));
    }

    private void info(CommandSender sender, String msg) {
        sender.sendMessage(Component.text(msg, NamedTextColor.YELLOW));
    }

    private void err(CommandSender sender, String msg) {
        sender.sendMessage(Component.text(msg, NamedTextColor.RED));
    }

    // ------------------------------------------------------------------
    // Tab completion
    // ------------------------------------------------------------------

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias,
            String[] args) {
        // The first position completes subcommand names against the typed prefix.
        if (args.length == 1) return filter(SUBCOMMANDS, args[0]);
        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("info") || sub.equals("ban") || sub.equals("limit")
                    || sub.equals("allow") || sub.equals("reset")) {
                return materialSuggestions(args[1]);
            }
            if (sub.equals("border")) {
                // Environment names and sizes are mixed because args[1] may be either: an
                // environment or a direct overworld size.
                return filter(List.of("overworld", "nether", "end", "1000", "2000", "3000", "5000", "10000"), args[1]);
            }
            if (sub.equals("villager-restock")) {
                return filter(List.of("status", "on", "off"), args[1]);
            }
        }
        // Size suggestions in the third position appear only after a recognised environment. This
        // list adds "infinite" and 375, which the second position does not offer.
        if (args.length == 3 && args[0].equalsIgnoreCase("border") && parseEnvironment(args[1]) != null) {
            return filter(List.of("infinite", "375", "1000", "2000", "3000", "5000", "10000"), args[2]);
        }
        return List.of();
    }

    private List<String> filter(List<String> options, String prefix) {
        // Only the typed prefix is lowercased, because every option list passed in is already
        // lowercase.
        String p = prefix.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.startsWith(p)) out.add(option);
        }
        return out;
    }

    /** Suggests material names, capped so the tab list stays usable. */
    private List<String> materialSuggestions(String prefix) {
        String p = prefix.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (Material m : Material.values()) {
            // Materials that are neither items nor blocks are skipped, so they are never
            // suggested.
            if (!(m.isItem() || m.isBlock())) continue;
            String name = m.name().toLowerCase(Locale.ROOT);
            if (name.startsWith(p)) {
                out.add(name);
                // Stops at 50 matches, so an empty prefix yields the first 50 eligible names in
                // Material.values() order.
                if (out.size() >= 50) break;
            }
        }
        return out;
    }
}
