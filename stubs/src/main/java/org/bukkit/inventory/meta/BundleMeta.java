// Stand-in for the Paper API: the items inside a bundle.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class BundleMeta extends ItemMeta {
    private final List<ItemStack> items = new ArrayList<>();

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public List<ItemStack> getItems() {
        return List.copyOf(items);
    }

    public void addItem(ItemStack item) {
        items.add(item);
    }
}
