package me.zalravo.smprules.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Tracks combat-tag timestamps and recent elytra state, keyed by player UUID.
 */
public final class CombatTracker {

    /**
     * Plain HashMaps. Every caller runs on the main server thread, from event handlers or the
     * synchronous timer task.
     */
    private final Map<UUID, Long> lastCombat = new HashMap<>();
    private final Map<UUID, Long> lastGlide = new HashMap<>();

    /** Marks a player as having just been in combat. */
    public void tag(Player player) {
        lastCombat.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /** True if the player was tagged within the last {@code withinMillis}. */
    public boolean isInCombat(Player player, long withinMillis) {
        Long last = lastCombat.get(player.getUniqueId());
        // The comparison is strict, so at exactly withinMillis the player is out of combat,
        // matching remainingMillis returning 0.
        return last != null && System.currentTimeMillis() - last < withinMillis;
    }

    /** Milliseconds of combat tag left, or 0 if not tagged / expired. */
    public long remainingMillis(Player player, long withinMillis) {
        Long last = lastCombat.get(player.getUniqueId());
        if (last == null) return 0L;
        // Example: tagged 4000 ms ago with a 15000 ms window → 11000. Older tags clamp to 0
        // instead of going negative.
        return Math.max(0L, withinMillis - (System.currentTimeMillis() - last));
    }

    /** Records that the player's glide state just changed. */
    public void markGlide(Player player) {
        lastGlide.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /** True if the player toggled gliding within the last {@code withinMillis} — used for the
     *  grace window on mace hits just after an elytra dive. */
    public boolean glidedWithin(Player player, long withinMillis) {
        Long last = lastGlide.get(player.getUniqueId());
        return last != null && System.currentTimeMillis() - last < withinMillis;
    }

    /** Forgets all combat/glide state for a player (call on quit). */
    public void clear(Player player) {
        lastCombat.remove(player.getUniqueId());
        lastGlide.remove(player.getUniqueId());
    }
}
