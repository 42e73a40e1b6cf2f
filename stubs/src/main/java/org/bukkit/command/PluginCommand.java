// Stand-in for the Paper API: a plugin's command, run through its executor and tab completer.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, String permission) {
        super(name, usage, permission);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Refuses a sender without the permission; a false return prints the usage. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Paper, this stub does not check that the owning plugin is enabled, and an
        // exception thrown by the executor is not wrapped in a CommandException.
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage(Component.text("You do not have permission to use /" + label + ".",
                    NamedTextColor.RED));
            return true;
        }
        boolean handled = executor != null && executor.onCommand(sender, this, label, args);
        if (!handled && getUsage() != null) {
            sender.sendMessage(Component.text(getUsage().replace("<command>", label)));
        }
        return handled;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no completer this stub returns an empty list, where Paper falls back to online
        // player names.
        if (completer == null || (getPermission() != null && !sender.hasPermission(getPermission()))) {
            return List.of();
        }
        return completer.onTabComplete(sender, this, alias, args);
    }
}
