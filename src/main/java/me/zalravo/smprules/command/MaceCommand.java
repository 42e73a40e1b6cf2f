/*
 * Reports who holds the Mace and for how long, reading MaceTracker's status on each call. A null
 * status means nobody is carrying it. Both paths return true, so Bukkit never shows the command's
 * usage text.
 */
package me.zalravo.smprules.command;

import me.zalravo.smprules.rules.MaceTracker;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** Shows who is carrying the Mace and for how long. */
public final class MaceCommand implements CommandExecutor {

    private final MaceTracker tracker;

    public MaceCommand(MaceTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        MaceTracker.Status status = tracker.status();
        if (status == null) {
            sender.sendMessage(Component.text("Nobody is currently carrying the Mace.",
                    NamedTextColor.YELLOW));
            return true;
        }
        sender.sendMessage(Component.text(status.holderName() + " has had the Mace for "
                + status.formattedDuration() + ".", NamedTextColor.GOLD));
        return true;
    }
}
