// Stand-in for the Paper API: a crafting recipe, added to and removed from the server by key.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public interface Recipe {
    NamespacedKey getKey();

    ItemStack getResult();
}
