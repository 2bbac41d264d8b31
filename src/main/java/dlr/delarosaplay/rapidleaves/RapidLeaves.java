/*
 * Bootstraps the plugin: on enable it stores itself in a static instance, writes the default
 * config if none exists, and registers the tree-break listener and the rapidleaves command
 * executor; on disable it cancels its scheduled tasks.
 */
package dlr.delarosaplay.rapidleaves;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class RapidLeaves extends JavaPlugin {
    
    private TreeBreakListener treeBreakListener;
    private static RapidLeaves instance;
    
    @Override
    public void onEnable() {
        instance = this;
        
        // Guardar configuración por defecto
        saveDefaultConfig();
        
        // Inicializar el listener
        treeBreakListener = new TreeBreakListener(this);
        getServer().getPluginManager().registerEvents(treeBreakListener, this);
        
        // Registrar comando
        getCommand("rapidleaves").setExecutor(new RapidLeavesCommand(this));
        
        getLogger().info("RapidLeaves habilitado correctamente!");
    }
    
    /**
     * Cancelling here stops any leaf-decay timers still running, so leaves not yet reached by a
     * wave stay in place.
     */
    @Override
    public void onDisable() {
        // Cancelar todas las tareas pendientes
        getServer().getScheduler().cancelTasks(this);
        getLogger().info("RapidLeaves deshabilitado!");
    }
    
    public static RapidLeaves getInstance() {
        return instance;
    }
    
    /**
     * The config must be reloaded first, because updateConfig reads plugin.getConfig() into its
     * fields.
     */
    public void reloadPluginConfig() {
        reloadConfig();
        treeBreakListener.updateConfig();
    }
    
    public String colorize(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
