// Stand-in for the Bukkit API: whoever sends a command; what it is sent is printed.
package org.bukkit.command;

public class CommandSender {
    final String name;
    final boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }
}
