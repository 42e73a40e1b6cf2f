// Stand-in for the Paper API: the materials the plugin and its tests name.
package org.bukkit;

import java.util.Locale;

/**
 * Only these constants exist, so other names, DIRT among them, give null here even though Paper
 * knows them.
 */
public enum Material {
    AIR(false, true),
    APPLE(true, false),
    BUNDLE(true, false),
    CARVED_PUMPKIN(true, true),
    DIAMOND_SWORD(true, false),
    DRAGON_EGG(true, true),
    END_CRYSTAL(true, false),
    GOLD_INGOT(true, false),
    GOLDEN_APPLE(true, false),
    MACE(true, false),
    RESPAWN_ANCHOR(true, true),
    SHULKER_BOX(true, true),
    STONE(true, true),
    TNT(true, true),
    TORCH(true, true),
    TRIDENT(true, false),
    WALL_TORCH(false, true);

    private final boolean item;
    private final boolean block;

    Material(boolean item, boolean block) {
        this.item = item;
        this.block = block;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isBlock() {
        return block;
    }

    /** Exact constant name, or null. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }

    /** Loose lookup: "minecraft:mace", "end crystal", "Mace". */
    public static Material matchMaterial(String name) {
        String normal = name.trim().toUpperCase(Locale.ROOT);
        if (normal.startsWith("MINECRAFT:")) {
            normal = normal.substring("MINECRAFT:".length());
        }
        return getMaterial(normal.replaceAll("\\s+", "_").replaceAll("\\W", ""));
    }
}
