// Stand-in for the Bukkit API: the server's static entry points.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Bukkit {
    static final PluginManager pluginManager = new PluginManager();
    static final CommandSender console = new CommandSender("CONSOLE", true);

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static CommandSender getConsoleSender() {
        return console;
    }

    /** Prints the line and runs it when a plug-in owns the command; the stand-in has no others. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        System.out.println(sender.getName() + " issued server command: /" + commandLine);
        return JavaPlugin.dispatch(sender, commandLine);
    }
}
