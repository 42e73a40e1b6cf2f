/*
 * Adds a shaped recipe that turns one apple surrounded by four gold ingots into a golden apple,
 * under a key owned by the plugin. register first removes any recipe already under that key, so
 * calling it again replaces the recipe instead of colliding with it.
 */
package me.zalravo.smprules.rules;

import me.zalravo.smprules.SmpRulesPlugin;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

public final class CustomRecipeRule {

    private final SmpRulesPlugin plugin;
    private final NamespacedKey goldenAppleKey;

    public CustomRecipeRule(SmpRulesPlugin plugin) {
        this.plugin = plugin;
        this.goldenAppleKey = new NamespacedKey(plugin, "golden_apple_cross");
    }

    public void register() {
        unregister();

        ShapedRecipe recipe = new ShapedRecipe(goldenAppleKey, new ItemStack(Material.GOLDEN_APPLE));
        // Spaces are empty corners: a gold ingot sits above, below, left and right of the central
        // apple.
        recipe.shape(" G ", "GAG", " G ");
        recipe.setIngredient('G', Material.GOLD_INGOT);
        recipe.setIngredient('A', Material.APPLE);
        plugin.getServer().addRecipe(recipe);
    }

    public void unregister() {
        plugin.getServer().removeRecipe(goldenAppleKey);
    }
}
