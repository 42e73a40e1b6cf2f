// Stand-in for the Paper API: an online player that keeps what it receives for a reader to check.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.projectiles.ProjectileSource;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer, ProjectileSource {
    private final String name;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<Title> titles = new ArrayList<>();
    private String actionBar;
    private boolean op;
    private boolean online;

    public Player(String name, Location location) {
        super(offlineId(name), location);
        this.name = name;
    }

    /** An offline player's identity, as a server without authentication derives it from the name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : Bukkit.getServer().permissionDefault(permission, op);
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return online;
    }

    /** Online players stand in their world's entity list; offline ones leave it. */
    public void setOnline(boolean online) {
        this.online = online;
        getWorld().getEntities().remove(this);
        if (online) {
            getWorld().getEntities().add(this);
        }
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public void sendActionBar(Component message) {
        actionBar = PlainTextComponentSerializer.plainText().serialize(message);
    }

    @Override
    public void showTitle(Title title) {
        titles.add(title);
    }

    /** Chat messages received, as plain text. */
    public List<String> getMessages() {
        return messages;
    }

    public String getActionBar() {
        return actionBar;
    }

    public List<Title> getTitles() {
        return titles;
    }

    /** No client here to resend the inventory to. */
    public void updateInventory() {
    }

    /** A plugin's teleport, which fires PlayerTeleportEvent with cause PLUGIN. */
    @Override
    public boolean teleport(Location to) {
        return teleport(to, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to, cause);
        Bukkit.getServer().getPluginManager().callEvent(event);
        return !event.isCancelled() && super.teleport(event.getTo());
    }
}
