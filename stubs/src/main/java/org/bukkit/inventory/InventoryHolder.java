// Stand-in of the Bukkit server: anything that holds an inventory, such as a chest.
package org.bukkit.inventory;

/**
 * Empty here; Bukkit's interface declares getInventory.
 */
public interface InventoryHolder {
}
