/*
 * Exercises the banned and limited item lists set with /smprules: refusing crafts, placement and
 * use of banned items, counting crafts of limited items against a server-wide limit, the bypass
 * permission, the end crystal exemption and the mace craft title. The craft helper fires a
 * crafting event whose recipe result is the given material and whose click action decides how the
 * result is taken. lastMessages reads a player's newest chat lines so that older ones do not
 * affect the checks.
 */
package me.zalravo.smprules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

class ItemRulesTest extends ServerTestBase {

    /**
     * The recipe key is fixed; only the result type, the crafting player and the click action
     * vary.
     */
    private CraftItemEvent craft(Player player, Material result, InventoryAction action) {
        InventoryView view = new InventoryView(new Inventory(InventoryType.WORKBENCH, 10), player);
        return fire(new CraftItemEvent(new ShapedRecipe(new NamespacedKey("minecraft", "x"), item(result)), view, action));
    }

    /**
     * Returns a view of the last count messages; with fewer messages than count, subList throws.
     */
    private List<String> lastMessages(Player player, int count) {
        List<String> messages = player.getMessages();
        return messages.subList(messages.size() - count, messages.size());
    }

    // Job 16.
    @Test
    void bannedItemCannotBeCraftedPlacedOrUsed() {
        Player player = server.join("Steve");
        console("smprules ban trident");
        console("smprules ban tnt");
        assertTrue(craft(player, Material.TRIDENT, InventoryAction.PICKUP_ALL).isCancelled());
        // The message names the item by its display name, Trident, not by the material constant.
        assertEquals(List.of("Trident is banned on this server."), lastMessages(player, 1));
        Block tnt = new Block(player.getLocation(), Material.TNT);
        assertTrue(fire(new BlockPlaceEvent(tnt, item(Material.TNT), player)).isCancelled());
        // Entity placement checks the item in the slot the event names: the off hand holds TNT and
        // is refused, while the main hand holds no banned item and is not.
        player.getInventory().setItemInOffHand(item(Material.TNT));
        EnderCrystal entity = new EnderCrystal(player.getLocation());
        assertTrue(fire(new EntityPlaceEvent(entity, player, EquipmentSlot.OFF_HAND)).isCancelled());
        assertFalse(fire(new EntityPlaceEvent(entity, player, EquipmentSlot.HAND)).isCancelled());
        // Right-clicking air only denies the item's use, while right-clicking a block cancels the
        // whole event.
        assertEquals(Event.Result.DENY, fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item(Material.TRIDENT), null)).useItemInHand());
        assertTrue(fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item(Material.TRIDENT), tnt)).isCancelled());
        // A wall torch is placed from a torch: the rule is the item's.
        console("smprules ban torch");
        assertTrue(fire(new BlockPlaceEvent(new Block(player.getLocation(), Material.WALL_TORCH), item(Material.TORCH), player)).isCancelled());
    }

    // Job 16.
    @Test
    void limitedItemCountsEachCraftAndRefusesShiftClickAndPastTheLimit() {
        Player player = server.join("Steve");
        console("smprules limit diamond_sword 1");
        // Shift-click is refused before anything is counted, so the plain craft after it is still
        // the first of one.
        assertTrue(craft(player, Material.DIAMOND_SWORD, InventoryAction.MOVE_TO_OTHER_INVENTORY).isCancelled());
        assertEquals(List.of("Craft Diamond Sword one at a time (no shift-click)."), lastMessages(player, 1));
        assertFalse(craft(player, Material.DIAMOND_SWORD, InventoryAction.PICKUP_ALL).isCancelled());
        assertEquals(List.of("You crafted Diamond Sword (1/1 on the server)."), lastMessages(player, 1));
        // With 1 of 1 crafted, the next craft is refused.
        assertTrue(craft(player, Material.DIAMOND_SWORD, InventoryAction.PICKUP_ALL).isCancelled());
        assertEquals(List.of("The limit of 1 Diamond Sword has been reached on this server."), lastMessages(player, 1));
        assertEquals(List.of("Diamond Sword: LIMITED to 1 server-wide. Crafted so far: 1."), console("smprules info diamond_sword"));
        // Limited items place freely, and a limit of 0 refuses every craft.
        assertFalse(fire(new BlockPlaceEvent(new Block(player.getLocation(), Material.STONE), item(Material.STONE), player)).isCancelled());
        console("smprules limit stone 0");
        assertTrue(craft(player, Material.STONE, InventoryAction.PICKUP_ALL).isCancelled());

        // A click that takes nothing (the cursor holds another item) or that a later listener cancels isn't counted.
        console("smprules limit trident 1");
        // NOTHING is a click that takes no result, and it leaves the count at 0.
        craft(player, Material.TRIDENT, InventoryAction.NOTHING);
        // This HIGH-priority listener cancels the next craft after the item rules saw it, and the
        // count staying at 0 shows only crafts that end up uncancelled are counted.
        server.getPluginManager().registerEvents(new CancelCrafts(), plugin);
        craft(player, Material.TRIDENT, InventoryAction.PICKUP_ALL);
        assertEquals(List.of("Trident: LIMITED to 1 server-wide. Crafted so far: 0."), console("smprules info trident"));
    }

    /** Another plugin's listener that refuses every craft after the item rules ran. */
    public static class CancelCrafts implements Listener {
        /**
         * In Bukkit's event order HIGH runs after the LOW and NORMAL priorities.
         */
        @EventHandler(priority = EventPriority.HIGH)
        public void onCraft(CraftItemEvent event) {
            event.setCancelled(true);
        }
    }

    // Job 16.
    @Test
    void bypassPermissionSkipsEveryRuleAndIsNotCounted() {
        Player player = server.join("Admin");
        // With the bypass permission the ban and the use denial are skipped, and the mace craft is
        // allowed without being counted, so the default mace limit of 1 is left untouched.
        player.setPermission("smprules.items.bypass", true);
        console("smprules ban trident");
        assertFalse(craft(player, Material.TRIDENT, InventoryAction.PICKUP_ALL).isCancelled());
        assertEquals(Event.Result.DEFAULT, fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item(Material.TRIDENT), null)).useItemInHand());
        assertFalse(craft(player, Material.MACE, InventoryAction.PICKUP_ALL).isCancelled());
        assertEquals(List.of("Mace: LIMITED to 1 server-wide. Crafted so far: 0."), console("smprules info mace"));
    }

    // Job 16.
    @Test
    void endCrystalsAreNeverLimited() {
        Player player = server.join("Steve");
        // Even an explicit ban leaves end crystals craftable and placeable, and no warning is
        // sent.
        console("smprules ban end_crystal");
        assertFalse(craft(player, Material.END_CRYSTAL, InventoryAction.PICKUP_ALL).isCancelled());
        player.getInventory().setItemInMainHand(item(Material.END_CRYSTAL));
        assertFalse(fire(new EntityPlaceEvent(new EnderCrystal(player.getLocation()), player, EquipmentSlot.HAND)).isCancelled());
        assertEquals(List.of(), player.getMessages());
    }

    // Jobs 16 and 14.
    @Test
    void craftingTheMaceShowsEveryoneTheTitle() {
        Player crafter = server.join("Steve");
        Player other = server.join("Alex");
        assertFalse(craft(crafter, Material.MACE, InventoryAction.PICKUP_ALL).isCancelled());
        // color(null) strips the text colour so only the words are compared; the other player
        // receives the title, and the crafter's title carries a subtitle naming them.
        assertEquals(Component.text("Mace Crafted"), other.getTitles().get(0).title().color(null));
        assertEquals(Component.text("Steve crafted the Mace"), crafter.getTitles().get(0).subtitle().color(null));
        // Crafting alone makes Steve the holder, before any tick has run.
        assertEquals(List.of("Steve has had the Mace for 0s."), console("mace"));
    }
}
