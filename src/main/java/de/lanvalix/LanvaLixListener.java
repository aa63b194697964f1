/*
 * Turns a block broken with a LanvaLix into an area break. Left clicks are recorded per player so
 * the break handler can learn which face was hit; a ray trace is the fallback when no recent click
 * matches. The handler then builds either a horizontal square at the broken block's height or an
 * upright wall across the player's view. It fires a separate BlockBreakEvent for each extra block
 * so other handlers can cancel it, and the miningArea flag keeps those events from expanding
 * again. Quitting players' entries are removed.
 */
package de.lanvalix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;

/**
 * Expands a single block break by a LanvaLix into a row, wall or floor area, depending on where
 * the player looks and which face was hit.
 */
public class LanvaLixListener implements Listener {
    private final LanvaLixPlugin plugin;
    /**
     * Written by onPlayerInteract, read by findHitFace and cleared by onPlayerQuit; holds only the
     * newest click per player.
     */
    private final Map<UUID, LastClick> lastClicks = new HashMap<>();
    // Set while breaking extra blocks so the break events fired for them are not expanded again
    private boolean miningArea;

    public LanvaLixListener(LanvaLixPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * At MONITOR with ignoreCancelled, a click is recorded only after every other handler ran and
     * only if none cancelled it.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.LEFT_CLICK_BLOCK || event.getClickedBlock() == null) {
            return;
        }

        lastClicks.put(
                event.getPlayer().getUniqueId(),
                new LastClick(event.getClickedBlock(), event.getBlockFace(), System.currentTimeMillis())
        );
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        lastClicks.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (miningArea) {
            return;
        }

        ItemStack tool = event.getPlayer().getInventory().getItemInMainHand();
        if (!plugin.isLanvaLix(tool)) {
            return;
        }

        if (!event.getPlayer().hasPermission("lanvalix.use")) {
            return;
        }

        LanvaLixPlugin.LanvaLixSettings settings = plugin.getSettings();
        int size = plugin.getLanvaLixSize(tool);
        // Feet level, compared below with block Y values to protect the floor under the player.
        int feetY = event.getPlayer().getLocation().getBlockY();
        // A null face never equals UP, so when the face is unknown the wall shape is used.
        BlockFace hitFace = findHitFace(event.getPlayer(), event.getBlock());
        // Positive pitch means looking down; with the default of 45 the floor shape is chosen only
        // when the top face was hit and the view is tilted down at least 45 degrees.
        boolean mineHorizontalFloor = hitFace == BlockFace.UP
                && event.getPlayer().getLocation().getPitch() >= settings.downwardMinPitch();

        // With keep-floor on, a block below the feet in wall mode is not broken at all, not even
        // the one clicked; standing at Y 64 and hitting Y 63 at pitch 30 cancels the break.
        if (settings.keepFloor() && event.getBlock().getY() < feetY && !mineHorizontalFloor) {
            event.setCancelled(true);
            return;
        }

        List<Block> area = mineHorizontalFloor
                ? calculateHorizontalArea(event.getBlock(), size)
                : calculateVerticalArea(event.getBlock(), event.getPlayer().getLocation().getYaw(), feetY, size, settings);

        miningArea = true;
        try {
            for (Block block : area) {
                // The clicked block is left to the original event, which breaks it normally.
                if (block.equals(event.getBlock())) {
                    continue;
                }
                if (!canBreak(block, settings)) {
                    continue;
                }
                breakExtraBlock(block, event.getPlayer(), tool);
            }
        } finally {
            miningArea = false;
        }
    }

    private List<Block> calculateVerticalArea(Block origin, float yaw, int feetY, int size, LanvaLixPlugin.LanvaLixSettings settings) {
        List<Block> area = new ArrayList<>();
        // The facing only decides the axis: looking north or south the wall spans X, looking east
        // or west it spans Z.
        BlockFace facing = yawToCardinalFace(yaw);
        // The wall is centred on the clicked block: size 5 at Y 70 spans 68 to 72. With keep-floor
        // and feet at 69 it starts at 69 and spans 69 to 73, so it moves up instead of shrinking.
        int startY = origin.getY() - size / 2;
        if (settings.keepFloor() && startY < feetY) {
            startY = feetY;
        }

        for (int dy = 0; dy < size; dy++) {
            int y = startY + dy;
            if (settings.keepFloor() && y < feetY) {
                continue;
            }

            for (int offset : offsetsForSize(size)) {
                if (facing == BlockFace.NORTH || facing == BlockFace.SOUTH) {
                    area.add(origin.getWorld().getBlockAt(origin.getX() + offset, y, origin.getZ()));
                } else {
                    area.add(origin.getWorld().getBlockAt(origin.getX(), y, origin.getZ() + offset));
                }
            }
        }

        return area;
    }

    /**
     * A size-by-size square on the clicked block's layer; size 3 yields 9 blocks including the
     * clicked one.
     */
    private List<Block> calculateHorizontalArea(Block origin, int size) {
        List<Block> area = new ArrayList<>();

        for (int dx : offsetsForSize(size)) {
            for (int dz : offsetsForSize(size)) {
                area.add(origin.getWorld().getBlockAt(origin.getX() + dx, origin.getY(), origin.getZ() + dz));
            }
        }

        return area;
    }

    /**
     * Checks run in this order: air, then liquids if skipped, then the denied list, then
     * inventory-holding blocks if containers are skipped.
     */
    private boolean canBreak(Block block, LanvaLixPlugin.LanvaLixSettings settings) {
        Material material = block.getType();
        if (material.isAir()) {
            return false;
        }
        if (settings.skipLiquids() && block.isLiquid()) {
            return false;
        }
        if (settings.deniedBlocks().contains(material)) {
            return false;
        }
        if (settings.skipContainers() && block.getState() instanceof InventoryHolder) {
            return false;
        }
        return true;
    }

    private int[] offsetsForSize(int size) {
        // Size 2 has no center, so it extends only in the positive direction
        if (size == 2) {
            return new int[] {0, 1};
        }

        int half = size / 2;
        int[] offsets = new int[size];
        // For odd sizes the offsets are centred, 5 gives -2 to 2. An even size above 2, possible
        // only when min-size is even, comes out one longer on the negative side: 4 gives -2 to 1.
        for (int index = 0; index < size; index++) {
            offsets[index] = index - half;
        }
        return offsets;
    }

    private void breakExtraBlock(Block block, Player player, ItemStack tool) {
        // Each extra block goes through a BlockBreakEvent, so other listeners can cancel it; this
        // listener skips it because miningArea is set.
        BlockBreakEvent extraBreakEvent = new BlockBreakEvent(block, player);
        plugin.getServer().getPluginManager().callEvent(extraBreakEvent);
        if (!extraBreakEvent.isCancelled()) {
            // Drops are produced as if the block were mined with the given tool.
            block.breakNaturally(tool);
        }
    }

    private BlockFace findHitFace(Player player, Block brokenBlock) {
        LastClick lastClick = lastClicks.get(player.getUniqueId());
        // A recorded click counts only for the same block within 30 seconds; otherwise a 6-block
        // ray trace that ignores fluids must hit that same block.
        if (lastClick != null && lastClick.matches(brokenBlock)) {
            return lastClick.face();
        }

        RayTraceResult trace = player.rayTraceBlocks(6.0, FluidCollisionMode.NEVER);
        if (trace != null && trace.getHitBlock() != null && trace.getHitBlock().equals(brokenBlock)) {
            return trace.getHitBlockFace();
        }

        return null;
    }

    private BlockFace yawToCardinalFace(float yaw) {
        // Yaw is rounded to the nearest quarter turn and wrapped into 0 to 3: 0 is south, 90 west,
        // 180 north, -90 gives -1, which wraps to 3, east; 135 rounds to 2, north.
        int quarterTurns = Math.floorMod(Math.round(yaw / 90.0F), 4);
        return switch (quarterTurns) {
            case 0 -> BlockFace.SOUTH;
            case 1 -> BlockFace.WEST;
            case 2 -> BlockFace.NORTH;
            default -> BlockFace.EAST;
        };
    }

    /**
     * Stores the world name and coordinates instead of the Block, so matching compares values
     * only.
     */
    private record LastClick(String worldName, int x, int y, int z, BlockFace face, long clickedAt) {
        private static final long MAX_AGE_MILLIS = 30_000L;

        LastClick(Block block, BlockFace face, long clickedAt) {
            this(block.getWorld().getName(), block.getX(), block.getY(), block.getZ(), face, clickedAt);
        }

        boolean matches(Block block) {
            return block.getWorld().getName().equals(worldName)
                    && block.getX() == x
                    && block.getY() == y
                    && block.getZ() == z
                    && System.currentTimeMillis() - clickedAt <= MAX_AGE_MILLIS;
        }
    }
}
