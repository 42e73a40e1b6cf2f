// Stand-in for the Paper API: a recipe with a grid shape and ingredients by symbol.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, Material> ingredients = new HashMap<>();
    private String[] shape = new String[0];

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result;
    }

    public ShapedRecipe shape(String... rows) {
        // Rows are taken unchecked; Paper rejects more than three rows or rows of unequal length,
        // and its setIngredient throws for symbols absent from the shape.
        shape = rows.clone();
        return this;
    }

    public String[] getShape() {
        return shape.clone();
    }

    public ShapedRecipe setIngredient(char symbol, Material material) {
        ingredients.put(symbol, material);
        return this;
    }

    public Map<Character, Material> getIngredients() {
        return Map.copyOf(ingredients);
    }
}
