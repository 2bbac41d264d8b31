// Stand-in of the Minecraft server's API.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    Block getBlockAt(int x, int y, int z);

    Item dropItemNaturally(Location location, ItemStack item);
}
