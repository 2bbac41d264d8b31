// Stand-in of the Minecraft server's API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();

    void setType(Material type);

    Block getRelative(BlockFace face);

    Location getLocation();
}
