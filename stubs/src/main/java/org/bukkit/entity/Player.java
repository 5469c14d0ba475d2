// Stand-in for the Bukkit API: a player in a world; what the player says is printed.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    final World world;

    public Player(String name, boolean op, World world) {
        super(name, op);
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public void chat(String message) {
        System.out.println("<" + getName() + "> " + message);
    }
}
