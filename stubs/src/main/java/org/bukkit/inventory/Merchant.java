// Stand-in for the Paper API: a trader, such as a villager, and its trades.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class Merchant {
    private List<MerchantRecipe> recipes = new ArrayList<>();

    public List<MerchantRecipe> getRecipes() {
        return List.copyOf(recipes);
    }

    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes = new ArrayList<>(recipes);
    }
}
