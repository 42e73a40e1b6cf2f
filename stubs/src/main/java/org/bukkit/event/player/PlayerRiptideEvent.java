// Stand-in for the Paper API: a player launches with a riptide trident.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerRiptideEvent extends PlayerEvent implements Cancellable {
    public PlayerRiptideEvent(Player player) {
        super(player);
    }
}
