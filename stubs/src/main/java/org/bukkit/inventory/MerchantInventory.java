// Stand-in for the Paper API: the trading screen's inventory and its merchant.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class MerchantInventory extends Inventory {
    private final Merchant merchant;

    public MerchantInventory(Merchant merchant) {
        super(InventoryType.MERCHANT, 3);
        this.merchant = merchant;
    }

    public Merchant getMerchant() {
        return merchant;
    }
}
