// Stand-in of the Bukkit server: the materials that the world, the config and the pick use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, SAND, BEDROCK, WATER, LAVA, CHEST, GOLDEN_PICKAXE;

    public boolean isAir() {
        return this == AIR;
    }

    /** Accepts "stone", "minecraft:stone" or "STONE"; null when no material has that name. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
