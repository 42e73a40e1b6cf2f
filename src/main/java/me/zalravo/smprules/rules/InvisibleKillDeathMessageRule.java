package me.zalravo.smprules.rules;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.potion.PotionEffectType;

/** A kill by an invisible player gets a death message that does not name the killer. */
public final class InvisibleKillDeathMessageRule implements Listener {
    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        // Any other death keeps the message it already has.
        if (killer != null && killer.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
            event.deathMessage(Component.text(victim.getName() + " was slain by an invisible player"));
        }
    }
}
