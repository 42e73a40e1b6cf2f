/*
 * Checks the plugin's event listeners and repeating tasks by firing events directly and advancing
 * server ticks. It covers death messages when the killer is invisible, villager restock on open,
 * select and trade, per-dimension world borders from config.yml on reload and world load, Strength
 * for a Dragon Egg carrier, and pulling experience orbs toward players. Timed checks rely on
 * server.tick, which wears off potion effects before running due scheduler tasks in each tick.
 */
package me.zalravo.smprules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import io.papermc.paper.event.player.PlayerTradeEvent;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.TradeSelectEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class WorldRulesTest extends ServerTestBase {

    // Job 24.
    @Test
    void killByAnInvisiblePlayerHidesTheKiller() {
        Player victim = server.join("Alex");
        Player killer = server.join("Steve");
        victim.setKiller(killer);
        Component original = Component.text("Alex was slain by Steve");
        // Without invisibility the message passes through equal to the original Component.
        assertEquals(original, fire(new PlayerDeathEvent(victim, new ArrayList<>(), original)).deathMessage());
        killer.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 600, 0));
        // Only the killer's name is replaced, the rest of the text is kept.
        assertEquals(Component.text("Alex was slain by an invisible player"),
                fire(new PlayerDeathEvent(victim, new ArrayList<>(), original)).deathMessage());
    }

    // Job 25.
    @Test
    void instantRestockResetsUsesAndDemandOnOpenSelectAndTrade() {
        Player player = server.join("Steve");
        Merchant villager = new Merchant();
        InventoryView view = new InventoryView(new MerchantInventory(villager), player);
        // Rebuilds the recipe list with a sold-out trade, 12 of 12 uses and demand 3, so each step
        // starts from the same state.
        Runnable useTrade = () -> {
            MerchantRecipe used = new MerchantRecipe(item(Material.APPLE), 12);
            used.setUses(12);
            used.setDemand(3);
            villager.setRecipes(List.of(used));
        };

        useTrade.run();
        fire(new InventoryOpenEvent(view));
        // With restock off, opening the trade screen leaves uses at 12.
        assertEquals(12, villager.getRecipes().get(0).getUses());

        console("smprules villager-restock on");
        fire(new InventoryOpenEvent(view));
        assertEquals(0, villager.getRecipes().get(0).getUses());
        assertEquals(0, villager.getRecipes().get(0).getDemand());
        useTrade.run();
        fire(new TradeSelectEvent(view));
        assertEquals(0, villager.getRecipes().get(0).getUses());
        useTrade.run();
        PlayerTradeEvent trade = fire(new PlayerTradeEvent(player, villager));
        // On a completed trade the plugin turns off the uses increase and clears demand.
        assertFalse(trade.isIncreaseTradeUses());
        assertEquals(0, villager.getRecipes().get(0).getDemand());
    }

    // Job 26.
    @Test
    void bordersTakeEachDimensionsSizeAndCenterOnEnableLoadAndReload() throws Exception {
        // A dimension section overrides only the keys it sets, so the nether takes size 625 and
        // center-z -8 but keeps center-x 100 from the top level.
        writeFile("config.yml", """
                world-border:
                  size: 5000
                  center-x: 100
                  nether:
                    size: 625
                    center-z: -8
                """);
        console("smprules reload");
        World overworld = world(World.Environment.NORMAL);
        World nether = world(World.Environment.NETHER);
        assertEquals(5000, overworld.getWorldBorder().getSize());
        assertEquals(100, overworld.getWorldBorder().getCenterX());
        assertEquals(625, nether.getWorldBorder().getSize());
        assertEquals(100, nether.getWorldBorder().getCenterX());
        assertEquals(-8, nether.getWorldBorder().getCenterZ());
        // A world loaded later gets its dimension's border through WorldLoadEvent.
        World loaded = new World("mining_nether", World.Environment.NETHER, 0);
        fire(new WorldLoadEvent(loaded));
        assertEquals(625, loaded.getWorldBorder().getSize());

        writeFile("config.yml", "world-border:\n  enabled: false\n  size: 10\n");
        console("smprules reload");
        // enabled: false leaves borders as they were, so the overworld keeps 5000 instead of
        // taking 10.
        assertEquals(5000, overworld.getWorldBorder().getSize());
        World ignored = new World("late", World.Environment.NORMAL, 0);
        fire(new WorldLoadEvent(ignored));
        // With borders disabled, a newly loaded world keeps the size it had when created.
        assertEquals(59_999_968.0, ignored.getWorldBorder().getSize());
    }

    // Job 28.
    @Test
    void dragonEggCarrierHasStrengthOnlyWhileCarryingIt() {
        Player carrier = server.join("Steve");
        Player other = server.join("Alex");
        // Slot 20 is outside the hotbar, so carrying the egg anywhere in the inventory counts.
        carrier.getInventory().setItem(20, item(Material.DRAGON_EGG));
        // 20 ticks give the plugin's repeating task time to run at least once.
        server.tick(20);
        assertTrue(carrier.hasPotionEffect(PotionEffectType.STRENGTH));
        // Amplifier 0 is Strength level I.
        assertEquals(0, carrier.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        assertFalse(other.hasPotionEffect(PotionEffectType.STRENGTH));
        server.tick(100);
        // Still present after 100 more ticks, so the effect keeps being renewed while the egg
        // stays.
        assertTrue(carrier.hasPotionEffect(PotionEffectType.STRENGTH));

        carrier.getInventory().setItem(20, null);
        server.tick(100);
        // Once the egg is gone the effect is no longer renewed and has worn off within 100 ticks.
        assertFalse(carrier.hasPotionEffect(PotionEffectType.STRENGTH));
    }

    // Job 29.
    @Test
    void fastPickupPullsNearbyOrbsToPlayers() {
        Player player = server.join("Steve");
        Location at = player.getLocation();
        ExperienceOrb near = new ExperienceOrb(at.clone().add(3, 0, 0));
        // This orb is 0.1 across and 0.6 up, and it is expected to be moved to the player's height
        // plus 0.25 instead of being given a velocity.
        ExperienceOrb touching = new ExperienceOrb(at.clone().add(0.1, 0.6, 0));
        ExperienceOrb far = new ExperienceOrb(at.clone().add(6, 0, 0));
        server.tick(1);
        // The orb is 3 blocks along +x, so a pull toward the player gives a negative x velocity.
        assertTrue(near.getVelocity().getX() < 0);
        assertEquals(at.getY() + 0.25, touching.getLocation().getY());
        // At 6 blocks the orb is out of range and gets no velocity.
        assertEquals(0, far.getVelocity().length());

        // Changing the setting in memory, without a reload, is enough to stop the pull on the next
        // ticks.
        plugin.getConfig().set("xp.fast-pickup", false);
        ExperienceOrb left = new ExperienceOrb(at.clone().add(-3, 0, 0));
        server.tick(4);
        assertEquals(0, left.getVelocity().length());
    }
}
