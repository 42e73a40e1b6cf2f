/*
 * Checks the combat-tag rules by firing events at a test server and reading back cancellation,
 * action-bar text, chat messages and health. Two players join before each test, and the hit helper
 * turns any entity into the attacker of a player-attack damage event, which is how every test puts
 * players into combat. Several tests switch a combat config key off near their end, so the
 * assertions before that switch run with the default setting and their order matters.
 */
package me.zalravo.smprules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Trident;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CombatTest extends ServerTestBase {
    private Player attacker;
    private Player victim;

    @BeforeEach
    void joinTwo() {
        attacker = server.join("Steve");
        victim = server.join("Alex");
    }

    /**
     * The damager is both the causing and the direct entity of the damage source, placed where the
     * damager stands; the fired event is returned so callers can see whether a rule cancelled it.
     */
    private EntityDamageByEntityEvent hit(Entity damager, Player target) {
        DamageSource source = new DamageSource(DamageType.PLAYER_ATTACK, damager, damager, damager.getLocation());
        return fire(new EntityDamageByEntityEvent(damager, target, DamageCause.ENTITY_ATTACK, source));
    }

    // Job 17.
    @Test
    void pvpDamageTagsBothAndTheActionBarCountsDown() {
        // A TNT blast and a hit on oneself are not player against player, so the empty action bar
        // a second later shows neither set a tag.
        hit(new TNTPrimed(victim.getLocation()), victim);
        hit(victim, victim);
        server.tick(20);
        assertNull(victim.getActionBar());

        // A projectile shot by the attacker does tag, and it tags the shooter as well as the one
        // hit.
        hit(new Projectile(victim.getLocation(), attacker), victim);
        server.tick(20);
        assertEquals("In combat: 15s", attacker.getActionBar());
        assertEquals("In combat: 15s", victim.getActionBar());
    }

    // Job 18.
    @Test
    void taggedPlayersCannotGlideAndAHitStopsAGlide() {
        victim.setGliding(true);
        hit(attacker, victim);
        assertFalse(victim.isGliding());
        // Once tagged, starting a glide is refused with one message while stopping one is let
        // through; the list holding only that message shows the hit itself sent the victim
        // nothing.
        assertTrue(fire(new EntityToggleGlideEvent(victim, true)).isCancelled());
        assertEquals(List.of("You can't use an elytra while in combat."), victim.getMessages());
        assertFalse(fire(new EntityToggleGlideEvent(victim, false)).isCancelled());

        // The config change takes effect on the very next event, so the rule reads the key each
        // time.
        plugin.getConfig().set("combat.no-elytra-in-combat", false);
        assertFalse(fire(new EntityToggleGlideEvent(victim, true)).isCancelled());
    }

    // Job 18.
    @Test
    void maceHitsWhileGlidingOrWithinTheGraceWindowAreCancelled() throws Exception {
        attacker.getInventory().setItemInMainHand(item(Material.MACE));
        attacker.setGliding(true);
        // Gliding with a mace in the main hand cancels the hit outright, and the empty action bar
        // afterwards shows the cancelled hit tagged nobody.
        assertTrue(hit(attacker, victim).isCancelled());
        assertEquals(List.of("No elytra-macing on this server."), attacker.getMessages());
        server.tick(20);
        assertNull(victim.getActionBar());

        // A landing is simulated by clearing the glide flag and firing the toggle-off event; a hit
        // straight after it still falls inside the grace window.
        attacker.setGliding(false);
        fire(new EntityToggleGlideEvent(attacker, false));
        assertTrue(hit(attacker, victim).isCancelled());
        // With the window cut to 50 ms, sleeping 60 ms puts the next hit 10 ms past it; this is
        // wall-clock time, not server ticks.
        plugin.getConfig().set("combat.elytra-mace-grace-ms", 50);
        Thread.sleep(60);
        assertFalse(hit(attacker, victim).isCancelled());

        attacker.setGliding(true);
        plugin.getConfig().set("combat.no-elytra-mace", false);
        assertFalse(hit(attacker, victim).isCancelled());
    }

    // Job 19.
    @Test
    void taggedPlayersCannotUseTridents() {
        PlayerInteractEvent throwBefore = fire(new PlayerInteractEvent(attacker, Action.RIGHT_CLICK_AIR, item(Material.TRIDENT), null));
        assertEquals(Event.Result.DEFAULT, throwBefore.useItemInHand());
        hit(attacker, victim);
        assertEquals(Event.Result.DENY, fire(new PlayerInteractEvent(attacker, Action.RIGHT_CLICK_AIR, item(Material.TRIDENT), null)).useItemInHand());
        assertEquals(Event.Result.DEFAULT, fire(new PlayerInteractEvent(attacker, Action.LEFT_CLICK_AIR, item(Material.TRIDENT), null)).useItemInHand());
        assertTrue(fire(new ProjectileLaunchEvent(new Trident(attacker.getLocation(), attacker))).isCancelled());
        assertTrue(fire(new PlayerRiptideEvent(attacker)).isCancelled());
        // Three warnings: the denied right-click, the cancelled throw and the cancelled riptide
        // send one each, and the left-click sends none.
        assertEquals(3, attacker.getMessages().stream().filter("You can't use a trident while in combat."::equals).count());

        plugin.getConfig().set("combat.no-trident-in-combat", false);
        assertFalse(fire(new PlayerRiptideEvent(attacker)).isCancelled());
    }

    // Job 20.
    @Test
    void quittingWhileTaggedIsBroadcastAndKills() {
        Player bystander = server.join("Sam");
        server.quit(bystander);
        assertEquals(20, bystander.getHealth());

        hit(attacker, victim);
        server.quit(victim);
        assertEquals(0, victim.getHealth());
        assertTrue(attacker.getMessages().contains("Alex logged out while in combat!"));

        // The same hit tagged the attacker too, so only the switched-off punishment lets him leave
        // with 20 health.
        plugin.getConfig().set("combat.punish-combat-log", false);
        server.quit(attacker);
        assertEquals(20, attacker.getHealth());
    }
}
