// Stand-in of the Bukkit server: the block a ray trace hit and the face it entered through.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public record RayTraceResult(Block hitBlock, BlockFace hitBlockFace) {
    public Block getHitBlock() {
        return hitBlock;
    }

    public BlockFace getHitBlockFace() {
        return hitBlockFace;
    }
}
