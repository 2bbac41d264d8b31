/*
 * Answers the rapidleaves command: a first argument of reload, in any letter case, reloads the
 * plug-in's config and confirms; no argument or any other argument gives the usage.
 */
package dlr.delarosaplay.rapidleaves;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class RapidLeavesCommand implements CommandExecutor {
    
    private final RapidLeaves plugin;
    
    public RapidLeavesCommand(RapidLeaves plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            plugin.reloadPluginConfig();
            sender.sendMessage(plugin.colorize("&a[RapidLeaves] Configuración recargada."));
        } else {
            // Cualquier otro argumento muestra el uso
            sender.sendMessage(plugin.colorize("&eUso: /rapidleaves reload"));
        }
        // Returning true tells Bukkit the command was handled, so it sends no usage message of its
        // own.
        return true;
    }
}
