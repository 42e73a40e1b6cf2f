// Stand-in for the Paper API: one trade, its uses and its demand.
package org.bukkit.inventory;

public class MerchantRecipe {
    private final ItemStack result;
    private final int maxUses;
    private int uses;
    private int demand;

    public MerchantRecipe(ItemStack result, int maxUses) {
        this.result = result;
        this.maxUses = maxUses;
    }

    /**
     * Copies only result, max uses, uses and demand; Paper's copy also keeps ingredients, prices
     * and experience.
     */
    public MerchantRecipe(MerchantRecipe recipe) {
        this(recipe.result, recipe.maxUses);
        uses = recipe.uses;
        demand = recipe.demand;
    }

    public int getUses() {
        return uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    public int getDemand() {
        return demand;
    }

    public void setDemand(int demand) {
        this.demand = demand;
    }
}
