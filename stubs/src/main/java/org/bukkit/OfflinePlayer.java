// Stand-in for the Paper API: a player who may be offline; the name is null when never seen.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
