/*
 * Covers tracking of the single Mace: the /mace holder report, hand-overs between players, the
 * locator-bar marker, stripping Breach and capping Density, keeping the Mace inside its holder's
 * own inventory, and reopening its craft when it is lost. The helpers build a bundle or shulker
 * box holding an item, and a mace with chosen enchantment levels, so nested and illegal items can
 * be tested. A second loss inside 100 ticks of the last is ignored, so the loss tests wait exact
 * tick counts.
 */
package me.zalravo.smprules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.junit.jupiter.api.Test;

class MaceTest extends ServerTestBase {
    /**
     * A damage source with no entity or location, for damage events where only the cause matters.
     */
    private static final DamageSource GENERIC = new DamageSource(DamageType.GENERIC, null, null, null);

    private static ItemStack bundleWith(ItemStack inside) {
        ItemStack bundle = item(Material.BUNDLE);
        ((BundleMeta) bundle.getItemMeta()).addItem(inside);
        return bundle;
    }

    private static ItemStack shulkerWith(ItemStack inside) {
        ItemStack box = item(Material.SHULKER_BOX);
        ((Container) ((BlockStateMeta) box.getItemMeta()).getBlockState()).getInventory().addItem(inside);
        return box;
    }

    /**
     * addUnsafeEnchantment allows levels above the normal maximum, such as Density 9 below.
     */
    private static ItemStack enchantedMace(int breach, int density) {
        ItemStack mace = item(Material.MACE);
        mace.addUnsafeEnchantment(Enchantment.BREACH, breach);
        mace.addUnsafeEnchantment(Enchantment.DENSITY, density);
        return mace;
    }

    // Job 14.
    @Test
    void maceCommandNamesTheHolderAlsoInsideABundleOrShulkerBox() throws Exception {
        assertEquals(List.of("Nobody is currently carrying the Mace."), console("mace"));
        Player holder = server.join("Steve");
        // The Mace is found two containers deep, a shulker box inside a bundle; one tick lets the
        // tracker see it and the one-second sleep makes the held time read 1s.
        holder.getInventory().addItem(bundleWith(shulkerWith(item(Material.MACE))));
        server.tick(1);
        Thread.sleep(1000);
        assertEquals(List.of("Steve has had the Mace for 1s."), console("mace"));
    }

    // Job 14.
    @Test
    void pickupFromAnotherPlayerIsBroadcastAndMovesTheMace() {
        Player giver = server.join("Steve");
        Player receiver = server.join("Alex");
        Item dropped = new Item(giver.getLocation(), item(Material.MACE));
        fire(new PlayerDropItemEvent(giver, dropped));
        // The receiver's inventory gets the stack before the pickup fires, so the next tick finds
        // the Mace there.
        receiver.getInventory().addItem(dropped.getItemStack());
        fire(new EntityPickupItemEvent(receiver, dropped));
        server.tick(1);
        // The broadcast names both players and the holder becomes Alex.
        assertTrue(receiver.getMessages().contains("Steve gave Alex the Mace"));
        assertEquals(List.of("Alex has had the Mace for 0s."), console("mace"));
    }

    // Job 27.
    @Test
    void holderShowsOnTheLocatorBarThroughAMarkerAtTheWorldBottom() {
        Player holder = server.join("Steve");
        Player other = server.join("Alex");
        server.tick(1);
        // The Mace and a pumpkin helmet are given while Steve is offline, so it is the join below
        // that has to react.
        server.quit(holder);
        holder.getInventory().addItem(item(Material.MACE));
        ItemStack pumpkin = item(Material.CARVED_PUMPKIN);
        holder.getInventory().setHelmet(pumpkin);
        server.join("Steve");
        List<ArmorStand> stands = world(World.Environment.NORMAL).getEntitiesByClass(ArmorStand.class);
        assertEquals(1, stands.size());
        ArmorStand stand = stands.get(0);
        assertTrue(stand.isMarker() && !stand.isVisible());
        assertEquals(-63, stand.getLocation().getY());
        // The marker transmits to 10000 while players transmit at 0 and receive to 10000, so on
        // the locator bar only the marker shows where the holder is.
        assertEquals(10000, stand.getAttribute(Attribute.WAYPOINT_TRANSMIT_RANGE).getBaseValue());
        for (Player player : List.of(holder, other)) {
            assertEquals(10000, player.getAttribute(Attribute.WAYPOINT_RECEIVE_RANGE).getBaseValue());
            assertEquals(0, player.getAttribute(Attribute.WAYPOINT_TRANSMIT_RANGE).getBaseValue());
        }
        // The pumpkin moved from the helmet to slot 1 because the Mace occupies slot 0, and the
        // holder is told why.
        assertNull(holder.getInventory().getHelmet());
        assertEquals(pumpkin, holder.getInventory().getItem(1));
        assertTrue(holder.getMessages().contains("Carved pumpkins cannot hide the Mace holder."));

        // Emptying slot 0 takes the Mace away; within 20 ticks the marker is dead and gone from
        // the world.
        holder.getInventory().setItem(0, null);
        server.tick(20);
        assertTrue(stand.isDead());
        assertTrue(world(World.Environment.NORMAL).getEntitiesByClass(ArmorStand.class).isEmpty());
    }

    // Job 30.
    @Test
    void breachIsRemovedAndDensityCappedAtTableAnvilClickAndJoin() {
        Map<Enchantment, Integer> offered = new HashMap<>(Map.of(Enchantment.BREACH, 3, Enchantment.DENSITY, 5));
        fire(new EnchantItemEvent(item(Material.MACE), offered));
        // The enchanting-table offer is edited in place: Breach 3 is removed and Density 5 drops
        // to 4.
        assertEquals(Map.of(Enchantment.DENSITY, 4), offered);

        Player player = server.join("Steve");
        InventoryView anvil = new InventoryView(new Inventory(InventoryType.ANVIL, 3), player);
        ItemStack result = enchantedMace(1, 3);
        PrepareAnvilEvent prepare = fire(new PrepareAnvilEvent(anvil, result));
        assertFalse(prepare.getResult().containsEnchantment(Enchantment.BREACH));
        // On an anvil result Density 3 is under the cap and stays, while Breach 1 is still
        // removed.
        assertEquals(3, prepare.getResult().getEnchantmentLevel(Enchantment.DENSITY));

        ItemStack clicked = enchantedMace(0, 9);
        anvil.getTopInventory().setItem(0, clicked);
        fire(new InventoryClickEvent(anvil, 0, InventoryAction.PICKUP_ALL, -1));
        // Clicking a Mace with Density 9 cuts it to 4 and warns the player.
        assertEquals(4, clicked.getEnchantmentLevel(Enchantment.DENSITY));
        assertTrue(player.getMessages().contains("Illegal Mace enchantments were removed."));

        server.quit(player);
        ItemStack carried = enchantedMace(2, 2);
        player.getInventory().addItem(carried);
        server.join("Steve");
        // A Mace carried in at join is cleaned as well.
        assertFalse(carried.containsEnchantment(Enchantment.BREACH));
    }

    // Job 31.
    @Test
    void maceStaysInTheInventoryButMayGoToAnvilAndTable() {
        Player player = server.join("Steve");
        String warning = "The Mace must stay in your inventory.";
        InventoryView chest = new InventoryView(new Inventory(InventoryType.CHEST, 27), player);
        chest.setCursor(bundleWith(item(Material.MACE)));
        assertTrue(fire(new InventoryClickEvent(chest, 3, InventoryAction.PLACE_ALL, -1)).isCancelled());
        // Raw slots below 27 belong to the chest, so a drag over 30 and 4 touches the chest and is
        // refused, while a drag over 30 alone stays in the player's inventory.
        assertTrue(fire(new InventoryDragEvent(chest, chest.getCursor(), Set.of(30, 4))).isCancelled());
        assertFalse(fire(new InventoryDragEvent(chest, chest.getCursor(), Set.of(30))).isCancelled());
        chest.setCursor(null);
        player.getInventory().setItem(2, item(Material.MACE));
        // Hotbar swap with button 2 would pull the Mace from hotbar slot 2 into chest slot 0.
        assertTrue(fire(new InventoryClickEvent(chest, 0, InventoryAction.HOTBAR_SWAP, 2)).isCancelled());
        // Raw slot 27 + 2 is the player's slot 2 in this view: shift-click and picking into a
        // bundle are refused, and a plain pickup is allowed.
        assertTrue(fire(new InventoryClickEvent(chest, 27 + 2, InventoryAction.MOVE_TO_OTHER_INVENTORY, -1)).isCancelled());
        assertTrue(fire(new InventoryClickEvent(chest, 27 + 2, InventoryAction.PICKUP_ALL_INTO_BUNDLE, -1)).isCancelled());
        assertFalse(fire(new InventoryClickEvent(chest, 27 + 2, InventoryAction.PICKUP_ALL, -1)).isCancelled());
        // Five warnings, one for each refused action above.
        assertEquals(5, player.getMessages().stream().filter(warning::equals).count());

        for (InventoryType type : List.of(InventoryType.ANVIL, InventoryType.ENCHANTING)) {
            InventoryView workstation = new InventoryView(new Inventory(type, 3), player);
            // Both workstations have three top slots, so raw slot 3 + 2 holds the Mace, and
            // shift-clicking it into them is allowed.
            assertFalse(fire(new InventoryClickEvent(workstation, 3 + 2, InventoryAction.MOVE_TO_OTHER_INVENTORY, -1)).isCancelled());
        }

        Item lying = new Item(player.getLocation(), shulkerWith(item(Material.MACE)));
        // A shulker box holding the Mace may not be moved between inventories, picked up from the
        // ground by an inventory or placed as a block.
        assertTrue(fire(new InventoryMoveItemEvent(lying.getItemStack())).isCancelled());
        assertTrue(fire(new InventoryPickupItemEvent(lying)).isCancelled());
        assertTrue(fire(new BlockPlaceEvent(new Block(player.getLocation(), Material.SHULKER_BOX), lying.getItemStack(), player)).isCancelled());
        player.getInventory().setItemInMainHand(item(Material.MACE));
        // Putting the main-hand Mace on an item frame or armor stand is refused, while the off
        // hand, which holds no Mace, may use an armor stand.
        assertTrue(fire(new PlayerInteractEntityEvent(player, new ItemFrame(player.getLocation()), EquipmentSlot.HAND)).isCancelled());
        assertTrue(fire(new PlayerInteractEntityEvent(player, new ArmorStand(player.getLocation()), EquipmentSlot.HAND)).isCancelled());
        assertFalse(fire(new PlayerInteractEntityEvent(player, new ArmorStand(player.getLocation()), EquipmentSlot.OFF_HAND)).isCancelled());
    }

    // Job 32.
    @Test
    void lossByDespawnReopensTheCraftOnceWithin100Ticks() throws Exception {
        Player owner = server.join("Steve");
        // The count is reset and the Mace banned, so the loss below has to replace the ban.
        console("smprules reset mace");
        console("smprules ban mace");
        Item mace = new Item(owner.getLocation(), item(Material.MACE));
        fire(new PlayerDropItemEvent(owner, mace));
        fire(new ItemDespawnEvent(mace));
        // A despawn is a loss: the owner is told, sees a title, and the Mace returns to a limit of
        // 1 with none crafted.
        assertTrue(owner.getMessages().contains("The Mace was lost by Steve. A new one is now craftable."));
        assertEquals(Component.text("Steve lost the Mace"), owner.getTitles().get(0).subtitle().color(null));
        assertEquals(List.of("Mace: LIMITED to 1 server-wide. Crafted so far: 0."), console("smprules info mace"));

        console("smprules ban mace");
        // 99 ticks after that loss a lava loss is ignored and the ban stays; one tick later, at
        // 100, a void loss reopens the craft.
        server.tick(99);
        fire(new EntityDamageEvent(mace, EntityDamageEvent.DamageCause.LAVA, GENERIC));
        assertEquals(List.of("Mace: BANNED (can't be crafted, placed, or used)."), console("smprules info mace"));
        server.tick(1);
        fire(new EntityDamageEvent(mace, EntityDamageEvent.DamageCause.VOID, GENERIC));
        assertEquals(List.of("Mace: LIMITED to 1 server-wide. Crafted so far: 0."), console("smprules info mace"));
    }

    // Job 32.
    @Test
    void deathWithoutAMaceDropCountsAsLossAndADroppedOneKeepsItsOwner() {
        Player owner = server.join("Steve");
        owner.getInventory().addItem(item(Material.MACE));
        List<ItemStack> drops = new ArrayList<>(List.of(item(Material.MACE)));
        fire(new PlayerDeathEvent(owner, drops, null));
        // A death that drops the Mace is not a loss by itself.
        assertFalse(owner.getMessages().stream().anyMatch(m -> m.startsWith("The Mace was lost")));
        Item dropped = new Item(owner.getLocation().add(2, 0, 0), drops.get(0));
        fire(new ItemSpawnEvent(dropped));
        // The dropped Mace spawning near the death spot gets the dead player as its thrower, so
        // burning it counts as that player's loss.
        assertEquals(owner.getUniqueId(), dropped.getThrower());
        fire(new EntityDamageEvent(dropped, EntityDamageEvent.DamageCause.FIRE, GENERIC));
        assertTrue(owner.getMessages().contains("The Mace was lost by Steve. A new one is now craftable."));

        // Waiting out the 100 ticks lets the next loss count.
        server.tick(100);
        Player other = server.join("Alex");
        other.getInventory().addItem(item(Material.MACE));
        // A kept inventory keeps the Mace.
        PlayerDeathEvent kept = new PlayerDeathEvent(other, new ArrayList<>(), null);
        kept.setKeepInventory(true);
        fire(kept);
        assertFalse(other.getMessages().stream().anyMatch(m -> m.startsWith("The Mace was lost")));
        // Dying with the Mace in the inventory but none among the drops counts as a loss.
        fire(new PlayerDeathEvent(other, new ArrayList<>(), null));
        assertTrue(other.getMessages().contains("The Mace was lost by Alex. A new one is now craftable."));
    }
}
