package me.zalravo.smprules.rules;

import me.zalravo.smprules.SmpRulesPlugin;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/** Whoever carries the dragon egg has Strength I while they carry it. */
public final class DragonEggStrengthRule {

    /** Three seconds, so the effect outlasts the 1-second renewal but ends soon after the egg leaves. */
    private static final int EFFECT_TICKS = 60;

    private final SmpRulesPlugin plugin;
    private BukkitTask task;

    public DragonEggStrengthRule(SmpRulesPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Runs every 20 ticks (about once per second), starting after 20 ticks.
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::applyStrength, 20L, 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void applyStrength() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (carriesEgg(player)) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, EFFECT_TICKS, 0));
            }
        }
    }

    private boolean carriesEgg(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == Material.DRAGON_EGG) {
                return true;
            }
        }
        return false;
    }
}
