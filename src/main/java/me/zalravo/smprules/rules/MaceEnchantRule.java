/*
 * Removes Breach from maces and caps Density at level 4 wherever a mace's enchantments are
 * produced or handled: enchanting-table results, anvil output, any clicked or cursor stack, and
 * the whole inventory on join. sanitize edits a stack in place and reports whether it changed
 * anything. The click handler uses that report to message the player only when something was
 * removed.
 */
package me.zalravo.smprules.rules;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public final class MaceEnchantRule implements Listener {

    private static final int MAX_DENSITY = 4;

    @EventHandler(ignoreCancelled = true)
    public void onEnchant(EnchantItemEvent event) {
        if (event.getItem().getType() != Material.MACE) {
            return;
        }

        // This map is the event's own set of enchantments to apply, so editing it changes what the
        // table puts on the item.
        Map<Enchantment, Integer> enchants = event.getEnchantsToAdd();
        enchants.remove(Enchantment.BREACH);

        Integer density = enchants.get(Enchantment.DENSITY);
        // A rolled Density 5 becomes 4; levels of 4 or below are left as they are.
        if (density != null && density > MAX_DENSITY) {
            enchants.put(Enchantment.DENSITY, MAX_DENSITY);
        }
    }

    @EventHandler
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        ItemStack result = event.getResult();
        if (result == null || result.getType() != Material.MACE) {
            return;
        }

        // The change is made on a clone, and the event's result is replaced only when sanitize
        // changed something.
        ItemStack sanitized = result.clone();
        if (sanitize(sanitized)) {
            event.setResult(sanitized);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // The non-short-circuit | makes both stacks get sanitized even when the first one already
        // changed.
        boolean changed = sanitize(event.getCurrentItem()) | sanitize(event.getCursor());
        if (changed) {
            player.sendMessage(Component.text("Illegal Mace enchantments were removed.",
                    NamedTextColor.RED));
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Empty slots come back as null, which sanitize returns false for.
        for (ItemStack item : event.getPlayer().getInventory().getContents()) {
            sanitize(item);
        }
    }

    private boolean sanitize(ItemStack item) {
        if (item == null || item.getType() != Material.MACE) {
            return false;
        }

        boolean changed = false;

        if (item.containsEnchantment(Enchantment.BREACH)) {
            item.removeEnchantment(Enchantment.BREACH);
            changed = true;
        }

        int density = item.getEnchantmentLevel(Enchantment.DENSITY);
        if (density > MAX_DENSITY) {
            // Removing first and then adding with addUnsafeEnchantment sets the level to exactly
            // MAX_DENSITY without the library's level validation.
            item.removeEnchantment(Enchantment.DENSITY);
            item.addUnsafeEnchantment(Enchantment.DENSITY, MAX_DENSITY);
            changed = true;
        }

        return changed;
    }
}
