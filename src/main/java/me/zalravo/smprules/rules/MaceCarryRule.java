/*
 * Keeps maces, and any bundle or container item holding one at any depth, in the player's own
 * inventory. It blocks placing such an item as a block and moving it into a non-player inventory
 * other than an anvil or enchanting table. It also blocks putting it into a bundle, item frame or
 * armour stand, and stops inventories from moving it or picking it up. Player-driven cancellations
 * go through cancel, which also sends a red warning. Inventory-to-inventory moves and pickups are
 * cancelled silently, since no player is involved. Every handler relies on the recursive
 * containsMace test.
 */
package me.zalravo.smprules.rules;

import me.zalravo.smprules.items.ItemRules;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;

public final class MaceCarryRule implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // Nested contents are checked because placing a shulker box that holds a mace would leave
        // the mace in the world.
        if (containsMace(event.getItemInHand())) {
            cancel(event.getPlayer(), event);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        Inventory top = event.getView().getTopInventory();
        Inventory clicked = event.getClickedInventory();
        // A click counts as "top" only when it hit the view's top inventory and that inventory is
        // not a player inventory.
        boolean clickedTop = clicked != null && clicked.equals(top) && !(clicked instanceof PlayerInventory);
        boolean clickedPlayer = clicked instanceof PlayerInventory;
        boolean allowedWorkstation = isAllowedMaceWorkstation(top.getType());

        // Covers dropping the cursor's mace into a top slot by placing all, some or one, or by
        // swapping it with the slot's item.
        if (clickedTop && !allowedWorkstation && containsMace(event.getCursor()) && placesFromCursor(event.getAction())) {
            cancel(player, event);
            return;
        }

        // A number-key swap moves a hotbar item straight into the clicked top slot without using
        // the cursor, so it is checked separately.
        if (clickedTop && !allowedWorkstation && event.getAction() == InventoryAction.HOTBAR_SWAP
                && containsMace(getHotbarOrOffhand(player, event.getHotbarButton()))) {
            cancel(player, event);
            return;
        }

        // A shift-click from the player's inventory sends the item into the top inventory. With
        // only the player's own inventory open (top CRAFTING), it moves between hotbar and storage.
        if (clickedPlayer && !allowedWorkstation && top.getType() != InventoryType.CRAFTING
                && event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                && containsMace(event.getCurrentItem())) {
            cancel(player, event);
            return;
        }

        // No workstation check here: putting a mace into a bundle is blocked in every view, anvils
        // and enchanting tables included.
        if (containsMace(event.getCurrentItem()) && putsItemIntoBundle(event.getAction())) {
            cancel(player, event);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        // A drag spreads the old cursor stack, so that stack, not the current cursor, decides
        // whether a mace is involved.
        if (!(event.getWhoClicked() instanceof Player player) || !containsMace(event.getOldCursor())) {
            return;
        }

        // Raw slots below the top size belong to the top inventory: for a 27-slot chest that is
        // raw slots 0–26, and a drag touching any of them is cancelled whole.
        int topSize = event.getView().getTopInventory().getSize();
        if (isAllowedMaceWorkstation(event.getView().getTopInventory().getType())) {
            return;
        }

        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot < topSize) {
                cancel(player, event);
                return;
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        if (containsMace(event.getItem())) {
            // No player is involved, so this cancels without a warning.
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryPickup(InventoryPickupItemEvent event) {
        // Covers an inventory such as a hopper picking up a dropped mace item from the ground.
        if (containsMace(event.getItem().getItemStack())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        // getItem with the event's hand checks whichever hand fired the interaction, main or off.
        if (!containsMace(event.getPlayer().getInventory().getItem(event.getHand()))) {
            return;
        }

        if (event.getRightClicked() instanceof ItemFrame || event.getRightClicked() instanceof ArmorStand) {
            event.setCancelled(true);
            warn(event.getPlayer());
        }
    }

    private boolean placesFromCursor(InventoryAction action) {
        return action == InventoryAction.PLACE_ALL
                || action == InventoryAction.PLACE_SOME
                || action == InventoryAction.PLACE_ONE
                || action == InventoryAction.SWAP_WITH_CURSOR;
    }

    private boolean putsItemIntoBundle(InventoryAction action) {
        return action == InventoryAction.PICKUP_ALL_INTO_BUNDLE
                || action == InventoryAction.PICKUP_SOME_INTO_BUNDLE;
    }

    private boolean isAllowedMaceWorkstation(InventoryType type) {
        return type == InventoryType.ANVIL || type == InventoryType.ENCHANTING;
    }

    private boolean isMace(ItemStack item) {
        return item != null && item.getType() == Material.MACE;
    }

    /**
     * Recurses through bundles and container items, so a mace in a bundle inside a shulker box is
     * still found. Null slots in those contents return false at the null check.
     */
    private boolean containsMace(ItemStack item) {
        if (isMace(item)) {
            return true;
        }
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        if (item.getItemMeta() instanceof BundleMeta bundleMeta && bundleMeta.hasItems()) {
            for (ItemStack bundled : bundleMeta.getItems()) {
                if (containsMace(bundled)) {
                    return true;
                }
            }
        }

        // Container block states cover items such as shulker boxes, whose stored contents sit in
        // the item's block state.
        if (item.getItemMeta() instanceof BlockStateMeta blockStateMeta && blockStateMeta.hasBlockState()
                && blockStateMeta.getBlockState() instanceof Container container) {
            for (ItemStack stored : container.getInventory().getContents()) {
                if (containsMace(stored)) {
                    return true;
                }
            }
        }

        return false;
    }

    private ItemStack getHotbarOrOffhand(Player player, int hotbarButton) {
        // A negative button is read as the offhand; 0 to 8 index the hotbar.
        return hotbarButton >= 0
                ? player.getInventory().getItem(hotbarButton)
                : player.getInventory().getItemInOffHand();
    }

    private void cancel(Player player, Cancellable event) {
        event.setCancelled(true);
        warn(player);
    }

    private void warn(Player player) {
        // The item's name comes from ItemRules.displayName rather than a fixed string.
        player.sendMessage(Component.text("The " + ItemRules.displayName(Material.MACE)
                + " must stay in your inventory.", NamedTextColor.RED));
    }
}
