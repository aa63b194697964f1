// Stand-in of the Bukkit server: 36 slots, the first 9 the hotbar, one of them held. Only tools
// are added here, and tools do not stack, so each item takes a slot of its own.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private int heldItemSlot;

    public ItemStack getItemInMainHand() {
        return slots[heldItemSlot] != null ? slots[heldItemSlot] : new ItemStack(Material.AIR);
    }

    /** Returns what did not fit, by the index of the argument. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            int slot = java.util.Arrays.asList(slots).indexOf(null);
            if (slot < 0) {
                leftovers.put(index, items[index]);
            } else {
                slots[slot] = items[index];
            }
        }
        return leftovers;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    /**
     * Takes any slot here; Bukkit throws unless it is 0 to 8.
     */
    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }
}
