/*
 * Checks how explosions are softened or left alone: ender crystal and respawn anchor blasts lose
 * their block damage, nearby explosion fires and player damage, while TNT blasts are forced
 * through even after another listener cancelled them. Config switches turn player damage back on
 * for each blast kind, and short tick waits show how long a marked blast keeps counting.
 */
package me.zalravo.smprules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.minecart.ExplosiveMinecart;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockIgniteEvent.IgniteCause;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class ExplosionTest extends ServerTestBase {

    /**
     * Returns a mutable two-block list, since the rules empty the event's block list and an
     * immutable List.of would not allow that.
     */
    private List<Block> blocksAround(Location at) {
        return new ArrayList<>(List.of(new Block(at, Material.STONE), new Block(at.clone().add(1, 0, 0), Material.STONE)));
    }

    /**
     * Fires an ignite on an air block at the given spot and reports whether a rule cancelled it.
     */
    private boolean igniteCancelled(Location at, IgniteCause cause) {
        return fire(new BlockIgniteEvent(new Block(at, Material.AIR), cause)).isCancelled();
    }

    private static DamageSource source(DamageType type, Entity cause, Location at) {
        return new DamageSource(type, cause, cause, at);
    }

    // Job 21.
    @Test
    void crystalBlastsBreakNothingLightNoFireNearbyAndSparePlayers() {
        Player player = server.join("Steve");
        Location at = player.getLocation();
        EnderCrystal crystal = new EnderCrystal(at);
        EntityExplodeEvent blast = fire(new EntityExplodeEvent(crystal, at, blocksAround(at), 1f));
        assertTrue(blast.blockList().isEmpty());
        assertEquals(0f, blast.getYield());
        // An explosion fire 9 blocks from the crystal is refused and one 11 blocks away is not, so
        // the protected radius ends between them; a flint-and-steel fire at the blast spot is
        // allowed.
        assertTrue(igniteCancelled(at.clone().add(9, 0, 0), IgniteCause.EXPLOSION));
        assertFalse(igniteCancelled(at.clone().add(11, 0, 0), IgniteCause.EXPLOSION));
        assertFalse(igniteCancelled(at, IgniteCause.FLINT_AND_STEEL));
        // Two ticks later even the blast spot accepts explosion fire, so the mark left by the
        // blast has expired.
        server.tick(2);
        assertFalse(igniteCancelled(at, IgniteCause.EXPLOSION));

        DamageSource source = source(DamageType.EXPLOSION, crystal, at);
        assertTrue(fire(new EntityDamageByEntityEvent(crystal, player, DamageCause.ENTITY_EXPLOSION, source)).isCancelled());
        // Only players are spared; another crystal still takes the damage.
        assertFalse(fire(new EntityDamageByEntityEvent(crystal, new EnderCrystal(at), DamageCause.ENTITY_EXPLOSION, source)).isCancelled());
        plugin.getConfig().set("crystals.damage-players", true);
        assertFalse(fire(new EntityDamageByEntityEvent(crystal, player, DamageCause.ENTITY_EXPLOSION, source)).isCancelled());
    }

    // Job 22.
    @Test
    void anchorBlastsOutsideTheNetherBreakNothingAndSparePlayers() {
        Player player = server.join("Steve");
        Location at = player.getLocation();
        Block anchor = new Block(at, Material.RESPAWN_ANCHOR);
        // The anchor is already air when its blast fires.
        BlockExplodeEvent blast = fire(new BlockExplodeEvent(new Block(at, Material.AIR),
                new BlockState(Material.RESPAWN_ANCHOR), blocksAround(at), 1f));
        assertTrue(blast.blockList().isEmpty());
        assertEquals(0f, blast.getYield());
        assertTrue(igniteCancelled(at, IgniteCause.EXPLOSION));
        // The damage source sits 5 blocks from the blast, yet it is still matched to it.
        DamageSource source = source(DamageType.BAD_RESPAWN_POINT, null, at.clone().add(0, 0, 5));
        assertTrue(fire(new EntityDamageEvent(player, DamageCause.BLOCK_EXPLOSION, source)).isCancelled());
        plugin.getConfig().set("respawn-anchors.damage-players", true);
        assertFalse(fire(new EntityDamageEvent(player, DamageCause.BLOCK_EXPLOSION, source)).isCancelled());
        // After 10 ticks the marked anchor blast has expired, so with the switch back off the
        // damage still goes through.
        plugin.getConfig().set("respawn-anchors.damage-players", false);
        server.tick(10);
        assertFalse(fire(new EntityDamageEvent(player, DamageCause.BLOCK_EXPLOSION, source)).isCancelled());

        // Using an anchor marks a blast outside the Nether only.
        Location nether = new Location(world(World.Environment.NETHER), 0, 64, 0);
        // Right-clicking an anchor in the Nether marks nothing, so damage from there stays
        // uncancelled.
        fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, new Block(nether, Material.RESPAWN_ANCHOR)));
        DamageSource netherSource = source(DamageType.BAD_RESPAWN_POINT, null, nether);
        assertFalse(fire(new EntityDamageEvent(player, DamageCause.BLOCK_EXPLOSION, netherSource)).isCancelled());
        // Using the overworld anchor marks a blast by itself, with no new BlockExplodeEvent.
        fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, anchor));
        assertTrue(fire(new EntityDamageEvent(player, DamageCause.BLOCK_EXPLOSION, source)).isCancelled());
    }

    // Job 23.
    @Test
    void tntGoesThroughEvenWhenAnEarlierListenerCancelled() {
        Player player = server.join("Steve");
        Location at = player.getLocation();
        // Primed TNT and a TNT minecart both count as TNT: their pre-cancelled blast comes back
        // uncancelled with both blocks kept, and so does their pre-cancelled damage.
        for (Entity tnt : List.of(new TNTPrimed(at), new ExplosiveMinecart(at))) {
            EntityExplodeEvent blast = new EntityExplodeEvent(tnt, at, blocksAround(at), 1f);
            blast.setCancelled(true);
            assertFalse(fire(blast).isCancelled());
            assertEquals(2, blast.blockList().size());
            EntityDamageEvent damage = new EntityDamageByEntityEvent(tnt, player, DamageCause.ENTITY_EXPLOSION,
                    source(DamageType.EXPLOSION, tnt, at));
            damage.setCancelled(true);
            assertFalse(fire(damage).isCancelled());
        }
        // TNT is also recognised from the damage source alone, in a plain damage event that names
        // no damager.
        EntityDamageEvent bySource = new EntityDamageEvent(player, DamageCause.ENTITY_EXPLOSION,
                new DamageSource(DamageType.EXPLOSION, new TNTPrimed(at), null, at));
        bySource.setCancelled(true);
        assertFalse(fire(bySource).isCancelled());

        // The forcing is for TNT only: a cancelled crystal blast stays cancelled.
        EntityExplodeEvent crystalBlast = new EntityExplodeEvent(new EnderCrystal(at), at, blocksAround(at), 1f);
        crystalBlast.setCancelled(true);
        assertTrue(fire(crystalBlast).isCancelled());
    }
}
