// Stand-in of the Minecraft server's API.
package org.bukkit.entity;

public interface Item {
}
