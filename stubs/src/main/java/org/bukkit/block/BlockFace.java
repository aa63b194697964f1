// Stand-in of the Bukkit server: the six faces of a block (north is -z, east is +x).
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
