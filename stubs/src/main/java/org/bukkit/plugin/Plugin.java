// Stand-in of the Minecraft server's API.
package org.bukkit.plugin;

public interface Plugin {
}
