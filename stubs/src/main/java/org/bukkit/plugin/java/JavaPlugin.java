// Stands in for Bukkit 1.12.2's JavaPlugin: its data folder, config.yml, commands and logger.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private File configFile;
    private Logger logger;

    // Called by standin.Server before onEnable, with what plugin.yml declares.
    public final void init(final String name, Map<?, ?> declared, final PrintStream out) {
        for (Object command : declared.keySet()) {
            commands.put(command.toString(), new PluginCommand());
        }
        configFile = new File("plugins/" + name + "/config.yml");
        logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                out.println(record.getLevel() + " [" + name + "] " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                configFile.getParentFile().mkdirs();
                // A missing resource throws NullPointerException here, not Bukkit's
                // IllegalArgumentException.
                Files.copy(in, configFile.toPath());
            } catch (IOException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    /**
     * Rereads the file on each call with no jar defaults; Bukkit loads it once until reloadConfig
     * and uses the jar's config.yml as defaults.
     */
    public FileConfiguration getConfig() {
        try (InputStream in = new FileInputStream(configFile)) {
            return new FileConfiguration((Map<?, ?>) new Yaml().load(in));
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Logger getLogger() {
        return logger;
    }
}
