// Stand-in for the Paper API: taking a crafting result, a click on the result slot 0.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, InventoryView view, InventoryAction action) {
        super(view, 0, action, -1);
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
