/*
 * Opens or closes the Nether and the End through a shared DimensionGate, and reports their state
 * to the sender. onCommand reads an action, then a dimension, and checks the gate's current state.
 * It only writes to the gate and broadcasts when the state would actually change. A bare command
 * or "status" prints both dimensions instead. The gate is the only state, so this class keeps no
 * open/closed flag of its own and every report reads the gate at call time.
 */
package me.zalravo.smprules.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.zalravo.smprules.dimensions.DimensionGate;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Opens and closes the Nether / the End, and reports whether each one is open.
 */
public final class DimensionCommand implements CommandExecutor, TabCompleter {

    private final DimensionGate gate;

    public DimensionCommand(DimensionGate gate) {
        this.gate = gate;
    }

    private static final List<String> ACTIONS = List.of("open", "close", "status");
    private static final List<String> DIMS = List.of("nether", "end");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the command falls back to the status report, so a bare invocation
        // never produces a usage error.
        if (args.length == 0 || args[0].equalsIgnoreCase("status")) {
            status(sender);
            return true;
        }

        boolean open;
        // "unlock" and "lock" are accepted as aliases, although tab completion only offers open,
        // close and status.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "open", "unlock" -> open = true;
            case "close", "lock" -> open = false;
            default -> {
                err(sender, "Usage: /" + label + " <open|close|status> [nether|end]");
                return true;
            }
        }

        if (args.length < 2) {
            // The action is echoed lowercased, so "/dim LOCK" suggests "/dim lock <nether|end>".
            err(sender, "Which dimension? /" + label + " " + args[0].toLowerCase(Locale.ROOT)
                    + " <nether|end>");
            return true;
        }
        // parseDimension returns null for anything outside its four accepted names, which routes
        // to the error below.
        World.Environment env = parseDimension(args[1]);
        if (env == null) {
            err(sender, "Unknown dimension '" + args[1] + "'. Use nether or end.");
            return true;
        }

        // Comparing against the requested state skips setOpen and the broadcast for no-op
        // requests; closing an already closed End only tells the sender.
        if (gate.isOpen(env) == open) {
            info(sender, "The " + DimensionGate.label(env) + " is already "
                    + (open ? "open" : "closed") + ".");
            return true;
        }

        gate.setOpen(env, open);
        ok(sender, "The " + DimensionGate.label(env) + " is now "
                + (open ? "OPEN" : "CLOSED") + ".");
        // After the sender's own green confirmation, the change is announced server-wide, green
        // when opening and red when closing.
        Bukkit.broadcast(Component.text("The " + DimensionGate.label(env) + " is now "
                + (open ? "OPEN!" : "CLOSED."), open ? NamedTextColor.GREEN : NamedTextColor.RED));
        return true;
    }

    private void status(CommandSender sender) {
        sender.sendMessage(Component.text("Dimension status:", NamedTextColor.GOLD));
        // Only the Nether and the End are listed, always in that order.
        for (World.Environment env : List.of(World.Environment.NETHER, World.Environment.THE_END)) {
            boolean open = gate.isOpen(env);
            sender.sendMessage(Component.text("  " + DimensionGate.label(env) + ": "
                    + (open ? "OPEN" : "CLOSED"),
                    open ? NamedTextColor.GREEN : NamedTextColor.RED));
        }
    }

    /** Accepts "nether"/"end" or the vanilla dimension names, case-insensitively. */
    private World.Environment parseDimension(String arg) {
        // Lowercasing with Locale.ROOT keeps matching independent of the server's default locale.
        return switch (arg.toLowerCase(Locale.ROOT)) {
            case "nether", "the_nether" -> World.Environment.NETHER;
            case "end", "the_end" -> World.Environment.THE_END;
            default -> null;
        };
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

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias,
            String[] args) {
        if (args.length == 1) return filter(ACTIONS, args[0]);
        // Dimensions are suggested in the second position only when the first argument is not
        // status; any later position gets no suggestions.
        if (args.length == 2 && !args[0].equalsIgnoreCase("status")) return filter(DIMS, args[1]);
        return List.of();
    }

    private List<String> filter(List<String> options, String prefix) {
        // Only the typed prefix is lowercased, because the options are already lowercase, so "NE"
        // still completes to nether.
        String p = prefix.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.startsWith(p)) out.add(option);
        }
        return out;
    }
}
