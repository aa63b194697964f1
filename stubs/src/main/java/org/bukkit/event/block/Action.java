// Stand-in of the Bukkit server: what a player did with a click.
package org.bukkit.event.block;

public enum Action {
    /**
     * Only one value here; Bukkit also has right, air and physical clicks.
     */
    LEFT_CLICK_BLOCK
}
