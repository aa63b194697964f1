// Stand-in of the Bukkit server: a block's state; a container's state holds an inventory.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public class BlockState {
    static class Container extends BlockState implements InventoryHolder {
    }
}
