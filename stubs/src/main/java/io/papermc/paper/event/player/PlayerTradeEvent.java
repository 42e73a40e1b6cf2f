// Stand-in for the Paper API: a player completes a trade with a merchant.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.Merchant;

public class PlayerTradeEvent extends PlayerEvent implements Cancellable {
    private final Merchant merchant;
    private boolean increaseTradeUses = true;

    /**
     * Unlike Paper's event, this one holds no trade recipe and no experience reward.
     */
    public PlayerTradeEvent(Player player, Merchant merchant) {
        super(player);
        this.merchant = merchant;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public boolean isIncreaseTradeUses() {
        return increaseTradeUses;
    }

    public void setIncreaseTradeUses(boolean increase) {
        increaseTradeUses = increase;
    }
}
