// Stand-in for the Paper API: a stack of items with enchantments and meta.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private final int amount;
    private final Map<Enchantment, Integer> enchantments = new HashMap<>();
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** The stack's own meta (not a copy), made on first use: bundles and shulker boxes hold items. */
    public ItemMeta getItemMeta() {
        if (meta == null) {
            meta = switch (type) {
                case BUNDLE -> new BundleMeta();
                case SHULKER_BOX -> new BlockStateMeta(new Container(type, new Inventory(InventoryType.SHULKER_BOX, 27)));
                default -> new ItemMeta();
            };
        }
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        // Stores the given meta object itself and always reports success; Paper stores a copy and
        // returns false when the meta does not suit the item's type.
        this.meta = meta;
        return true;
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return enchantments.containsKey(enchantment);
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public int removeEnchantment(Enchantment enchantment) {
        Integer level = enchantments.remove(enchantment);
        return level == null ? 0 : level;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.enchantments.putAll(enchantments);
        // The copy shares this stack's meta object, so editing one stack's meta changes the
        // other's; Paper's clone copies the meta.
        copy.meta = meta;
        return copy;
    }
}
