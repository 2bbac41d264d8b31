// Stand-in of the Minecraft server's API.
package org.bukkit.scheduler;

public interface BukkitTask {
}
