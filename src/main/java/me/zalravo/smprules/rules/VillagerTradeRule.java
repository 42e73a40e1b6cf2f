/*
 * When villagers.instant-restock is enabled, keeps every merchant trade fully stocked. It zeroes
 * each recipe's uses and demand whenever a trade window opens, a trade is selected or a trade
 * completes. Each of these events also schedules an inventory update for the player one tick
 * later, so their client view matches the changed offers.
 */
package me.zalravo.smprules.rules;

import io.papermc.paper.event.player.PlayerTradeEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.zalravo.smprules.SmpRulesPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.TradeSelectEvent;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;

public final class VillagerTradeRule implements Listener {
    /**
     * Merchants with more recipes than this are left untouched, and a warning is logged instead.
     */
    private static final int MAX_RECIPES = 128;

    private final SmpRulesPlugin plugin;
    /**
     * Holds players who already have an update scheduled, so repeated events in one tick queue
     * only one update.
     */
    private final Set<UUID> pendingInventoryRefresh = new HashSet<>();

    public VillagerTradeRule(SmpRulesPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onTrade(PlayerTradeEvent event) {
        if (!enabled()) {
            return;
        }
        // The completed trade does not add a use, and the reset below clears any uses already
        // counted.
        event.setIncreaseTradeUses(false);
        resetTrades(event.getMerchant());
        refreshPlayerInventory(event.getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    public void onMerchantOpen(InventoryOpenEvent event) {
        if (!enabled() || !(event.getInventory() instanceof MerchantInventory inventory)) {
            return;
        }
        resetTrades(inventory.getMerchant());
        if (event.getPlayer() instanceof Player player) {
            refreshPlayerInventory(player);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onTradeSelect(TradeSelectEvent event) {
        if (!enabled()) {
            return;
        }
        resetTrades(event.getMerchant());
        if (event.getWhoClicked() instanceof Player player) {
            refreshPlayerInventory(player);
        }
    }

    private boolean enabled() {
        return plugin.getConfig().getBoolean("villagers.instant-restock", false);
    }

    private void resetTrades(Merchant merchant) {
        List<MerchantRecipe> current = merchant.getRecipes();
        if (current.size() > MAX_RECIPES) {
            plugin.getLogger().warning("Skipping villager instant-restock for merchant with "
                + current.size() + " trades; sanity cap is " + MAX_RECIPES + ".");
            return;
        }

        List<MerchantRecipe> recipes = new ArrayList<>(current.size());
        boolean changed = false;
        for (MerchantRecipe recipe : current) {
            // Recipes are edited as copies and written back as a whole list through setRecipes.
            MerchantRecipe copy = new MerchantRecipe(recipe);
            if (copy.getUses() != 0) {
                copy.setUses(0);
                changed = true;
            }
            // Demand is cleared along with uses, so repeated trading does not build up demand on
            // the offer.
            if (copy.getDemand() != 0) {
                copy.setDemand(0);
                changed = true;
            }
            recipes.add(copy);
        }
        // Skipping the write when nothing changed avoids replacing the merchant's offers on every
        // open or selection.
        if (changed) {
            merchant.setRecipes(recipes);
        }
    }

    private void refreshPlayerInventory(Player player) {
        UUID uuid = player.getUniqueId();
        if (!pendingInventoryRefresh.add(uuid)) {
            return;
        }
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            pendingInventoryRefresh.remove(uuid);
            Player online = plugin.getServer().getPlayer(uuid);
            // The player may have left during the delay, so they are looked up again by UUID
            // instead of keeping the Player object.
            if (online != null && online.isOnline()) {
                online.updateInventory();
            }
        }, 1L);
    }
}
