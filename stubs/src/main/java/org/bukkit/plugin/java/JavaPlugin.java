// Stand-in of the Minecraft server's API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private final StandInServer server = StandInServer.loading;
    private final File configFile = new File(server.getDataFolder(), "config.yml");
    private final Logger logger = Logger.getLogger(server.getPluginName());
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Copies the jar's config.yml into the data folder when none is there. */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        configFile.getParentFile().mkdirs();
        try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(defaults, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        // Reads only the data folder's file, unlike Bukkit, which also sets the jar's config.yml
        // as defaults for missing keys.
        config = new FileConfiguration(configFile);
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Null when plugin.yml does not declare the command. */
    public PluginCommand getCommand(String name) {
        return server.getCommand(name, this);
    }
}
