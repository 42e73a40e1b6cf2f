/*
 * Creates a server in a per-test temporary folder before each test, loads the plugin through the
 * test class loader, and disables it afterwards. The helpers take only the output of a single
 * command by slicing the console or player message list from its size before dispatch. Events go
 * through the plugin manager and are returned, so tests can check what listeners changed. File
 * helpers read and write under plugins/SmpRules in the same folder.
 */
package me.zalravo.smprules;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Each test gets a new stand-in server in a temporary folder, with the plugin loaded from plugin.yml. */
abstract class ServerTestBase {
    @TempDir
    Path dir;
    Server server;
    SmpRulesPlugin plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(dir.toFile());
        // The cast needs plugin.yml's main class to be SmpRulesPlugin, otherwise setup throws
        // ClassCastException and every test fails.
        plugin = (SmpRulesPlugin) server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stopServer() {
        server.shutdown();
    }

    /** Runs a console command and returns what the console printed. */
    List<String> console(String line) {
        List<String> lines = server.getConsoleSender().getLines();
        // The size is taken before dispatch so earlier output is excluded, and the copy keeps the
        // slice fixed while the console list keeps growing.
        int before = lines.size();
        server.dispatchCommand(server.getConsoleSender(), line);
        return List.copyOf(lines.subList(before, lines.size()));
    }

    /** Runs a player's command and returns the messages it brought. */
    List<String> command(Player player, String line) {
        int before = player.getMessages().size();
        server.dispatchCommand(player, line);
        return List.copyOf(player.getMessages().subList(before, player.getMessages().size()));
    }

    <T extends Event> T fire(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    World world(World.Environment environment) {
        // Throws NoSuchElementException when no world has that environment.
        return server.getWorlds().stream().filter(w -> w.getEnvironment() == environment).findFirst().orElseThrow();
    }

    String file(String name) throws IOException {
        return Files.readString(dir.resolve("plugins/SmpRules/" + name));
    }

    void writeFile(String name, String text) throws IOException {
        Files.writeString(dir.resolve("plugins/SmpRules/" + name), text);
    }

    static ItemStack item(Material material) {
        return new ItemStack(material);
    }
}
