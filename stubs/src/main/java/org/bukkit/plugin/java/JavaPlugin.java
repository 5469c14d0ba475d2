// Stand-in for the Bukkit API: a plug-in's base class, and the server's part in loading, enabling,
// commanding and disabling it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    static final Map<ClassLoader, JavaPlugin> plugins = new HashMap<>();
    final Logger logger = Logger.getLogger(getClass().getSimpleName());
    Map<?, ?> commands;
    File dataFolder;
    FileConfiguration config;

    /** Reads plugin.yml through the loader, creates its main class and enables it. */
    public static JavaPlugin load(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.commands = (Map<?, ?>) description.get("commands");
        plugin.dataFolder = new File(pluginsFolder, (String) description.get("name"));
        plugins.put(plugin.getClass().getClassLoader(), plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Runs a command that a plug-in names in its plugin.yml; a false answer shows its usage. */
    public static boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        for (JavaPlugin plugin : plugins.values()) {
            Map<?, ?> command = (Map<?, ?>) plugin.commands.get(words[0].toLowerCase());
            if (command != null) {
                if (!plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length))) {
                    sender.sendMessage(((String) command.get("usage")).replace("<command>", words[0]));
                }
                return true;
            }
        }
        return false;
    }

    /** Disables and forgets every plug-in and its listeners, as a server's shutdown does. */
    public static void disableAll() {
        plugins.values().forEach(JavaPlugin::onDisable);
        plugins.clear();
        Bukkit.getPluginManager().clear();
    }

    public static JavaPlugin getProvidingPlugin(Class<?> type) {
        return plugins.get(type.getClassLoader());
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try {
            config = new FileConfiguration(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the plug-in's own config.yml to the data folder when the file is missing. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
