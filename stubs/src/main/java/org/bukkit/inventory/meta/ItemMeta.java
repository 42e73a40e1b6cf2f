// Stand-in for the Paper API: an item's extra data.
package org.bukkit.inventory.meta;

public class ItemMeta {
}
