// Stand-in for the Paper server: loads one plugin from its plugin.yml, ticks, joins players, runs commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Paper's Server, which is an interface, this is a class that drives a single plugin
 * itself, and it adds loadPlugin, tick, join, quit and a main loop, none of which Paper's Server
 * has.
 */
public class Server {
    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    /** Everyone who ever joined, kept with their last location for a rejoin. */
    private final Map<UUID, Player> known = new HashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private JavaPlugin plugin;

    /** A new server in {@code root}, with the three worlds of a new Paper server. */
    public Server(File root) {
        this.root = root;
        worlds.add(new World("world", World.Environment.NORMAL, -64));
        worlds.add(new World("world_nether", World.Environment.NETHER, 0));
        worlds.add(new World("world_the_end", World.Environment.THE_END, 0));
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml from the loader, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml not found");
            }
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, props) -> {
            Map<String, Object> p = props == null ? Map.of() : props;
            commands.put(label, new PluginCommand(label, (String) p.get("usage"), (String) p.get("permission")));
        });
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((perm, props) ->
                permissionDefaults.put(perm, props == null ? "op" : String.valueOf(props.getOrDefault("default", "op"))));

        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                console.print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name), commands, logger);
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plugin. */
    public void shutdown() {
        if (plugin != null) {
            plugin.onDisable();
            plugin = null;
        }
    }

    /** Runs the given number of ticks: potion effects wear off, then due tasks run. */
    public void tick(int ticks) {
        // Each tick wears potion effects down before the due tasks run, so a task that renews an
        // effect sees it already shortened by that tick.
        for (int i = 0; i < ticks; i++) {
            online.values().forEach(Player::tickEffects);
            scheduler.tick();
        }
    }

    /** A player joins where they last were, or at the first world's spawn. */
    public Player join(String name) {
        // The identity comes from the name, as on a server without authentication, and a player
        // who rejoins gets the stored object back with its last location.
        UUID id = Player.offlineId(name);
        Player player = known.computeIfAbsent(id, k -> new Player(name, worlds.get(0).getSpawnLocation()));
        player.setOnline(true);
        online.put(id, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        player.setOnline(false);
    }

    /** Runs a command line as typed, with or without the leading slash. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completions for the last word of a partly typed line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The default of a permission nobody set: from plugin.yml, else ops only. */
    public boolean permissionDefault(String permission, boolean op) {
        // Unlike Paper, only the defaults declared in plugin.yml count here, and any value other
        // than true or false, such as op or notop, falls back to the op flag, so notop acts like
        // op.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            default -> op;
        };
    }

    public int broadcast(Component message) {
        console.sendMessage(message);
        online.values().forEach(player -> player.sendMessage(message));
        return online.size();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public int getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    /**
     * This returns a copy taken at the time of the call, unlike Paper's live unmodifiable view, so
     * it does not follow later joins and quits.
     */
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    /** An entity of any world by its id, or null once it is gone. */
    public Entity getEntity(UUID id) {
        return worlds.stream().flatMap(world -> world.getEntities().stream())
                .filter(entity -> entity.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = known.get(id);
        return player != null ? player : () -> null;
    }

    public boolean addRecipe(Recipe recipe) {
        return recipes.putIfAbsent(recipe.getKey(), recipe) == null;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    /**
     * The start: loads the plugin jar named first, ticks 20 times a second and runs each line of
     * standard input as a console command; "stop" or the end of input disables it and exits.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.loadPlugin(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Server.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // End of input is treated as "stop" below.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.currentTimeMillis() + 50;
            for (String line; (line = lines.poll()) != null; ) {
                if (line.strip().equals("stop")) {
                    server.shutdown();
                    return;
                }
                try {
                    if (!line.isBlank()) {
                        server.dispatchCommand(server.getConsoleSender(), line);
                    }
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
            server.tick(1);
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
