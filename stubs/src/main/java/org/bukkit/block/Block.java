// Stand-in of the Bukkit server: a block position in a world, equal by world and position.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public record Block(World world, int x, int y, int z) {
    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public boolean isLiquid() {
        return getType() == Material.WATER || getType() == Material.LAVA;
    }

    public BlockState getState() {
        return getType() == Material.CHEST ? new BlockState.Container() : new BlockState();
    }

    /** Drops the block as an item, unless it is air or a liquid, and leaves air. */
    public boolean breakNaturally(ItemStack tool) {
        if (getType().isAir()) {
            return false;
        }
        if (!isLiquid()) {
            // The tool is ignored; in Bukkit, stone mined with a pickaxe drops cobblestone.
            world.dropItemNaturally(null, new ItemStack(getType()));
        }
        world.setType(x, y, z, Material.AIR);
        return true;
    }
}
