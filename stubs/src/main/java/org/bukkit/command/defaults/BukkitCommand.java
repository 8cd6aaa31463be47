// Stand-in for the Bukkit API: a command that a plug-in registers in the CommandMap.
package org.bukkit.command.defaults;

import org.bukkit.command.CommandSender;

public abstract class BukkitCommand {
    private final String name;

    protected BukkitCommand(String name) { this.name = name; }

    public String getName() { return name; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
