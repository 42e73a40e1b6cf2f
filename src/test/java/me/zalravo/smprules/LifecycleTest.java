/*
 * Checks what enabling the plugin sets up and what shutdown undoes: the config files, the shaped
 * golden-apple recipe, world borders, the enable and disable log lines, the locator marker for a
 * mace holder and the dragon egg timer.
 */
package me.zalravo.smprules;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTestBase {
    private static final NamespacedKey RECIPE = new NamespacedKey("smprules", "golden_apple_cross");

    // Job 1.
    @Test
    void enableWritesFilesAddsRecipeAndBordersThenDisableUndoesThem() throws Exception {
        // config.yml must match the bundled resource exactly, both read as UTF-8 text.
        try (InputStream bundled = getClass().getResourceAsStream("/config.yml")) {
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8), file("config.yml"));
        }
        assertTrue(file("items.yml").contains("MACE:\n    mode: LIMIT\n    limit: 1"));
        assertTrue(file("dimensions.yml").contains("NETHER:\n    open: false\n  THE_END:\n    open: false"));
        ShapedRecipe recipe = (ShapedRecipe) server.getRecipe(RECIPE);
        assertEquals(Material.GOLDEN_APPLE, recipe.getResult().getType());
        assertArrayEquals(new String[] {" G ", "GAG", " G "}, recipe.getShape());
        assertEquals(Map.of('G', Material.GOLD_INGOT, 'A', Material.APPLE), recipe.getIngredients());
        // Every world the server holds, not only the overworld, gets a border of 3000.
        for (World world : server.getWorlds()) {
            assertEquals(3000, world.getWorldBorder().getSize());
        }
        assertTrue(server.getConsoleSender().getLines().contains("[INFO] [SmpRules] SmpRules enabled."));

        // One tick after a player holds the mace, exactly one armor stand exists in the overworld.
        Player holder = server.join("Holder");
        holder.getInventory().addItem(item(Material.MACE), item(Material.DRAGON_EGG));
        server.tick(1);
        World overworld = world(World.Environment.NORMAL);
        assertEquals(1, overworld.getEntitiesByClass(ArmorStand.class).size());

        // Shutdown removes both the recipe and the armor stand.
        server.shutdown();
        assertNull(server.getRecipe(RECIPE));
        assertTrue(overworld.getEntitiesByClass(ArmorStand.class).isEmpty());
        assertTrue(server.getConsoleSender().getLines().contains("[INFO] [SmpRules] SmpRules disabled."));
        // With the timers stopped, the egg gives nothing any more.
        server.tick(40);
        // Forty ticks would span two runs of the egg's 20-tick timer, yet the holder, still
        // carrying the egg, has no Strength.
        assertFalse(holder.hasPotionEffect(PotionEffectType.STRENGTH));
    }
}
