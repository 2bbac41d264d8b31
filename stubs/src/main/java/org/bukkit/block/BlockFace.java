// Stand-in of the Minecraft server's API; the stand-in world reads each face's offset from its name.
package org.bukkit.block;

public enum BlockFace {
    UP, DOWN, NORTH, SOUTH, EAST, WEST, NORTH_EAST, NORTH_WEST, SOUTH_EAST, SOUTH_WEST
}
