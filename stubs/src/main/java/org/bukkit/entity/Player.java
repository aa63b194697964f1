// Stand-in of the Bukkit server: a player in the world, with an inventory and a view direction.
package org.bukkit.entity;

import java.util.Map;
import java.util.UUID;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.RayTraceResult;

public class Player extends CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, String> permissionDefaults;
    private Location location;
    private boolean op;

    public Player(String name, Location location, Map<String, String> permissionDefaults) {
        super(name);
        this.location = location;
        this.permissionDefaults = permissionDefaults;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** What plugin.yml declares as the permission's default; an undeclared permission is op only. */
    @Override
    public boolean hasPermission(String permission) {
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /**
     * Walks from the eyes along the view in small steps to the first block that is neither air
     * nor a liquid, and names the face that the ray entered it through.
     */
    public RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode) {
        // The fluid mode is ignored: liquids are always passed through, as Bukkit does for NEVER.
        double yaw = Math.toRadians(location.yaw());
        double pitch = Math.toRadians(location.pitch());
        double[] direction = {-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
        double[] eyes = {location.x(), location.y() + 1.62, location.z()};
        BlockFace[][] faces = {{BlockFace.WEST, BlockFace.EAST}, {BlockFace.DOWN, BlockFace.UP}, {BlockFace.NORTH, BlockFace.SOUTH}};
        int[] cell = new int[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(eyes[axis]);
        }
        for (double distance = 0; distance <= maxDistance; distance += 0.005) {
            BlockFace entered = null;
            for (int axis = 0; axis < 3; axis++) {
                int next = (int) Math.floor(eyes[axis] + direction[axis] * distance);
                if (next != cell[axis]) {
                    entered = faces[axis][direction[axis] > 0 ? 0 : 1];
                    cell[axis] = next;
                }
            }
            Block block = location.getWorld().getBlockAt(cell[0], cell[1], cell[2]);
            if (entered != null && !block.getType().isAir() && !block.isLiquid()) {
                return new RayTraceResult(block, entered);
            }
        }
        return null;
    }
}
