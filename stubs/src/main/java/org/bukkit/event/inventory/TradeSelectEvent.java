// Stand-in for the Paper API: a player selects a trade in a merchant view.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;

public class TradeSelectEvent extends InventoryEvent implements Cancellable {
    public TradeSelectEvent(InventoryView view) {
        super(view);
    }

    public Merchant getMerchant() {
        return ((MerchantInventory) getInventory()).getMerchant();
    }
}
