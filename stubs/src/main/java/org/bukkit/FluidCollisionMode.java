// Stand-in of the Bukkit server: how a ray trace treats fluids (NEVER: it passes through them).
package org.bukkit;

public enum FluidCollisionMode {
    NEVER
}
