// Stand-in of the Minecraft server's API; the executor goes to the stand-in server.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public class PluginCommand extends Command {
    private final String name;
    private final Plugin owner;

    protected PluginCommand(String name, Plugin owner) {
        this.name = name;
        this.owner = owner;
    }

    /**
     * A null executor stays null here; Bukkit falls back to the owning plugin.
     */
    public void setExecutor(CommandExecutor executor) {
        StandInServer.of(owner).setExecutor(name, executor);
    }
}
