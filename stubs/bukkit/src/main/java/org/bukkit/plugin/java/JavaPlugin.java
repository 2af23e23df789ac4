// Stand-in for the Bukkit API: the base of a plugin, with its server, logger, commands and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private Server server;
    private File configFile;
    private FileConfiguration config;

    public void init(Server server, String name, File dataFolder, Collection<String> commandNames) {
        this.server = server;
        configFile = new File(dataFolder, "config.yml");
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) { System.out.println("[" + r.getLevel() + "] [" + name + "] " + r.getMessage()); }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        for (String c : commandNames) commands.put(c, new PluginCommand());
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try {
            Files.createDirectories(configFile.getParentFile().toPath());
            Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = new FileConfiguration();
        try {
            // A missing config.yml throws here, unlike Bukkit, which gives an empty configuration
            // and also sets the jar's config.yml as its defaults.
            config.load(configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
