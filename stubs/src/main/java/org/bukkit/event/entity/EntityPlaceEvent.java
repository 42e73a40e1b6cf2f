// Stand-in for the Paper API: a player places an entity, such as an end crystal, from a hand.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;

public class EntityPlaceEvent extends EntityEvent implements Cancellable {
    private final Player player;
    private final EquipmentSlot hand;

    public EntityPlaceEvent(Entity entity, Player player, EquipmentSlot hand) {
        super(entity);
        this.player = player;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
