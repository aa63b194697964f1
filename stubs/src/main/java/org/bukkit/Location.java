// Stand-in of the Bukkit server: a position in a world and the view direction.
package org.bukkit;

public record Location(World world, double x, double y, double z, float yaw, float pitch) {
    public World getWorld() {
        return world;
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
