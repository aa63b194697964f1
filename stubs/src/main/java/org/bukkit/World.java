// Stand-in of the Bukkit server: one world whose blocks are air until set, and the items dropped in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    public final List<ItemStack> drops = new ArrayList<>();

    public String getName() {
        return "world";
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        // The location is ignored; items are only listed.
        drops.add(item);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }
}
