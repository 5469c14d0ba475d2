// Stand-in for the server's console: loads a plug-in jar, then reads lines from standard input,
// acting for one op player who stands at a block.
package org.bukkit.craftbukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Scanner;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        JavaPlugin.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}), new File("plugins"));
        Player player = new Player("Steve", true, new World());
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine().trim();
            String[] words = line.split(" ");
            try {
                // Unlike a real server console, which runs every line as a command, the words
                // join, break and anvil fire events for the one player here instead.
                if (line.startsWith("/")) {
                    Bukkit.dispatchCommand(player, line.substring(1));
                } else if (words[0].equals("join")) {
                    Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
                } else if (words[0].equals("break")) {
                    Material type = words.length > 1 ? Material.valueOf(words[1].toUpperCase()) : Material.STONE;
                    Bukkit.getPluginManager().callEvent(new BlockBreakEvent(new Block(type, new Location(0, 64, 0)), player));
                } else if (words[0].equals("anvil")) {
                    List<ItemStack> dropped = player.getWorld().dropped;
                    Inventory anvil = new Inventory(dropped.get(dropped.size() - 2), dropped.get(dropped.size() - 1));
                    Bukkit.getPluginManager().callEvent(new PrepareAnvilEvent(anvil));
                    System.out.println("Anvil: " + anvil.getItem(0) + "\nAnvil: " + anvil.getItem(1));
                } else if (!line.isEmpty()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JavaPlugin.disableAll();
        // A server that stops ends its process, with any task that plug-ins still run.
        System.exit(0);
    }
}
