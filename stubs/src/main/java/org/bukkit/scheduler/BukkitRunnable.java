// Stand-in of the Minecraft server's API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public abstract class BukkitRunnable implements Runnable {
    private StandInServer server;

    /** First run after delay ticks, then every period ticks. */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        // Scheduling twice is not refused here; Bukkit throws IllegalStateException.
        server = StandInServer.of(plugin);
        return server.schedule(plugin, this, delay, period);
    }

    public void cancel() {
        server.cancel(this);
    }
}
