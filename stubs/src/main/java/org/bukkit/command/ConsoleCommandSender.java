// Stand-in for the Paper server's console: prints what it is sent as plain text and keeps each line.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> lines = new ArrayList<>();

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        print(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** Every line printed so far. */
    public List<String> getLines() {
        return lines;
    }
}
