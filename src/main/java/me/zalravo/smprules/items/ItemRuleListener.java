package me.zalravo.smprules.items;

import java.time.Duration;

import me.zalravo.smprules.SmpRulesPlugin;
import me.zalravo.smprules.rules.MaceTracker;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Enforces item limitations: blocks banned/over-limit crafts, block placement,
 * entity placement and right-click use, and shows a title to everyone when
 * the Mace is crafted (also reporting the crafter to the {@link MaceTracker}).
 * Players holding {@link #BYPASS_PERMISSION} skip all checks and don't count
 * toward the server-wide craft total.
 *
 * <p>End Crystals are force-allowed even if configured BAN.
 */
public final class ItemRuleListener implements Listener {

    /** Players with this permission bypass all limitations (and their crafts aren't counted). */
    public static final String BYPASS_PERMISSION = "smprules.items.bypass";

    private final SmpRulesPlugin plugin;
    private final ItemRules rules;
    private final MaceTracker maceTracker;

    public ItemRuleListener(SmpRulesPlugin plugin, ItemRules rules, MaceTracker maceTracker) {
        this.plugin = plugin;
        this.rules = rules;
        this.maceTracker = maceTracker;
    }

    // ----------------------------------------------------------------- crafting

    // Runs late so that a craft another listener cancels is not counted.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        // The rule is looked up by what the recipe makes, not by any slot contents.
        Material result = event.getRecipe().getResult().getType();
        // End Crystals skip both the rule and the counter, even when items.yml bans them.
        if (isAlwaysAllowed(result)) {
            return; // never limitable, never counted
        }
        ItemRules.Rule rule = rules.getRule(result);
        if (rule == null) {
            return;
        }
        // Crafts by non-player clickers are left alone.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (player.hasPermission(BYPASS_PERMISSION)) {
            return;
        }

        if (rule.mode() == ItemRules.Mode.BAN) {
            event.setCancelled(true);
            sendBanned(player, result);
            return;
        }

        // max can be 0, because Rule.limit clamps negatives, and then every craft is blocked.
        // Example: limit 1 with crafted 1 is refused.
        int max = rule.limit();
        int crafted = rules.getCraftedCount(result);
        if (crafted >= max) {
            event.setCancelled(true);
            player.sendMessage(Component.text(
                    "The limit of " + max + " " + ItemRules.displayName(result)
                            + " has been reached on this server.", NamedTextColor.RED));
            return;
        }

        // Only allow a single craft at a time so the count is exact.
        if (event.isShiftClick()) {
            event.setCancelled(true);
            player.sendMessage(Component.text(
                    "Craft " + ItemRules.displayName(result) + " one at a time (no shift-click).",
                    NamedTextColor.YELLOW));
            return;
        }

        // A click that takes nothing, such as onto a cursor holding another item, crafts nothing.
        if (event.getAction() == InventoryAction.NOTHING) {
            return;
        }
        rules.incrementCrafted(result, 1);
        // crafted + 1 is the value just stored, e.g. "(1/1 on the server)".
        player.sendMessage(Component.text(
                "You crafted " + ItemRules.displayName(result) + " (" + (crafted + 1) + "/" + max + " on the server).",
                NamedTextColor.GOLD));

        // Tracking and the title happen only for a counted craft. A Mace with no rule, a BAN rule,
        // or a bypass crafter returned earlier.
        if (result == Material.MACE) {
            maceTracker.markCrafted(player);
            announceMaceCraft(player);
        }
    }

    // ----------------------------------------------------------------- placement

    @EventHandler(ignoreCancelled = true)
    public void onPlaceBlock(BlockPlaceEvent event) {
        // Only BAN blocks placement. LIMIT items place freely. The rule is the item's, as a wall
        // torch's block is not its item.
        if (isBanned(event.getItemInHand().getType()) && !event.getPlayer().hasPermission(BYPASS_PERMISSION)) {
            event.setCancelled(true);
            sendBanned(event.getPlayer(), event.getItemInHand().getType());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlaceEntity(EntityPlaceEvent event) {
        Player player = event.getPlayer();
        // Entities placed without a player, or with an unknown hand, are allowed.
        if (player == null || event.getHand() == null) {
            return;
        }
        // The event gives the placed entity, so the item is read from the hand that placed it.
        ItemStack held = player.getInventory().getItem(event.getHand());
        if (held != null && isBanned(held.getType()) && !player.hasPermission(BYPASS_PERMISSION)) {
            event.setCancelled(true);
            sendBanned(player, held.getType());
        }
    }

    // ------------------------------------------------------------------- use

    // Not ignoreCancelled: an air click comes already cancelled, as it has no block to use.
    @EventHandler
    public void onUseItem(PlayerInteractEvent event) {
        // Right-clicks on the air and on blocks both use the item.
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemStack item = event.getItem();
        if (item != null && isBanned(item.getType()) && !event.getPlayer().hasPermission(BYPASS_PERMISSION)) {
            event.setCancelled(true);
            sendBanned(event.getPlayer(), item.getType());
        }
    }

    // ----------------------------------------------------------------- helpers

    private boolean isBanned(Material material) {
        // Checked before the rule, so a BAN on END_CRYSTAL never blocks it.
        if (isAlwaysAllowed(material)) {
            return false;
        }
        ItemRules.Rule rule = rules.getRule(material);
        return rule != null && rule.mode() == ItemRules.Mode.BAN;
    }

    /** Items that must always function, regardless of their configured rule. */
    private boolean isAlwaysAllowed(Material material) {
        return material == Material.END_CRYSTAL;
    }

    private void sendBanned(Player player, Material material) {
        player.sendMessage(Component.text(ItemRules.displayName(material) + " is banned on this server.",
                NamedTextColor.RED));
    }

    /** Shows a title to every online player when the Mace is crafted. */
    private void announceMaceCraft(Player crafter) {
        // Fades in over 0.5 s, stays 4 s, then fades out over 0.8 s.
        Title title = Title.title(
                Component.text("Mace Crafted", NamedTextColor.GOLD),
                Component.text(crafter.getName() + " crafted the Mace", NamedTextColor.YELLOW),
                Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(4), Duration.ofMillis(800)));
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            online.showTitle(title);
        }
    }
}
