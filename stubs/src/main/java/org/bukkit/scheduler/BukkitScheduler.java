// Stand-in of the Minecraft server's API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    void cancelTasks(Plugin plugin);
}
