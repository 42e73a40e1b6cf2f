/*
 * Covers the dimension switches: the /dimension console command, refusal of portals and teleports
 * into a closed dimension, sending players out when one closes, and keeping the state across a
 * restart. The Nether and the End both start closed, and console returns the lines the console
 * sender received for one command. The refusal test sleeps for real, because the message cooldown
 * ends with elapsed time rather than server ticks.
 */
package me.zalravo.smprules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.PortalType;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.junit.jupiter.api.Test;

class DimensionTest extends ServerTestBase {

    private Location netherSpot() {
        return new Location(world(World.Environment.NETHER), 10, 70, 10);
    }

    // Job 15.
    @Test
    void dimensionCommandOpensClosesSavesAndBroadcasts() throws Exception {
        assertEquals(List.of("Dimension status:", "  Nether: CLOSED", "  End: CLOSED"), console("dimension"));
        Player player = server.join("Steve");
        // The console gets its own confirmation plus the broadcast, while the player gets only the
        // broadcast.
        assertEquals(List.of("The Nether is now OPEN.", "The Nether is now OPEN!"), console("dimension open nether"));
        assertEquals(List.of("The Nether is now OPEN!"), player.getMessages());
        assertTrue(file("dimensions.yml").contains("NETHER:\n    open: true"));
        // Subcommands match without regard to case.
        assertEquals(List.of("Dimension status:", "  Nether: OPEN", "  End: CLOSED"), console("dimension STATUS"));

        // unlock and the_nether are accepted for open and nether, and asking for the state a
        // dimension already has only replies.
        assertEquals(List.of("The Nether is already open."), console("dimension unlock the_nether"));
        assertEquals(List.of("The End is already closed."), console("dimension close end"));
        assertEquals(List.of("Which dimension? /dimension close <nether|end>"), console("dimension CLOSE"));
        assertEquals(List.of("Unknown dimension 'moon'. Use nether or end."), console("dimension close moon"));
        assertEquals(List.of("Usage: /dimension <open|close|status> [nether|end]"), console("dimension fly"));
        // None of the refused or mistyped commands broadcast anything.
        assertEquals(1, player.getMessages().size());
    }

    // Job 33.
    @Test
    void closedDimensionRefusesPortalsAndTeleportsWithOneMessagePerThreeSeconds() throws Exception {
        Player player = server.join("Steve");
        Location from = player.getLocation();
        assertTrue(fire(new PlayerPortalEvent(player, from, netherSpot(), TeleportCause.NETHER_PORTAL)).isCancelled());
        // An unresolved destination is guessed from the cause.
        assertTrue(fire(new PlayerPortalEvent(player, from, null, TeleportCause.END_PORTAL)).isCancelled());
        assertFalse(player.teleport(netherSpot(), TeleportCause.ENDER_PEARL));
        // Three refusals, one of them for the End, left a single message: the cooldown is per
        // player and shared across both dimensions.
        assertEquals(List.of("The Nether is closed right now."), player.getMessages());
        // After three seconds the cooldown has ended, so the next refusal adds a second message.
        Thread.sleep(3000);
        assertFalse(player.teleport(netherSpot(), TeleportCause.UNKNOWN));
        assertEquals(2, player.getMessages().size());

        // Staff and plugin teleports pass.
        assertTrue(player.teleport(netherSpot(), TeleportCause.COMMAND));
        assertTrue(player.teleport(from));

        ItemFrame cart = new ItemFrame(from);
        Player rider = server.join("Alex");
        cart.getPassengers().add(rider);
        // An entity carrying a player is stopped at an End portal, and the message goes to its
        // rider.
        assertTrue(fire(new EntityPortalEvent(cart, from, null, PortalType.ENDER)).isCancelled());
        assertEquals(List.of("The End is closed right now."), rider.getMessages());
        console("dimension open end");
        assertFalse(fire(new EntityPortalEvent(cart, from, null, PortalType.ENDER)).isCancelled());
    }

    // Job 33.
    @Test
    void closingSendsPlayersHomeAndJoiningInsideDoesTooNextTick() throws Exception {
        console("dimension open nether");
        Player inside = server.join("Steve");
        Player away = server.join("Alex");
        inside.teleport(netherSpot());
        away.teleport(netherSpot());
        // Alex quits while inside, so the close below can only move Steve.
        server.quit(away);
        console("dimension close nether");
        World overworld = world(World.Environment.NORMAL);
        assertSame(overworld, inside.getWorld());
        assertTrue(inside.getMessages().contains("The Nether is closed - you've been sent back to the overworld."));

        // A player who logged out in the now closed Nether reappears there and is moved to the
        // overworld, at its spawn height, only after one tick.
        Player back = server.join("Alex");
        assertSame(world(World.Environment.NETHER), back.getWorld());
        server.tick(1);
        assertSame(overworld, back.getWorld());
        assertEquals(overworld.getSpawnLocation().getY(), back.getLocation().getY());
    }

    // Job 33.
    @Test
    void stateSurvivesARestart() throws Exception {
        console("dimension open end");
        server.shutdown();
        // A new Server on the same directory reads the saved dimensions.yml, so the End is still
        // open.
        Server restarted = new Server(dir.toFile());
        restarted.loadPlugin(getClass().getClassLoader());
        restarted.dispatchCommand(restarted.getConsoleSender(), "dimension status");
        assertTrue(restarted.getConsoleSender().getLines().contains("  End: OPEN"));
        restarted.shutdown();
    }
}
