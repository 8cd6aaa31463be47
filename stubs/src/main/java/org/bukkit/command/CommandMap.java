// Stand-in for the Bukkit API: the server's registered commands, by name and by prefix:name.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.command.defaults.BukkitCommand;

public class CommandMap {
    private final Map<String, BukkitCommand> commands = new HashMap<>();

    public boolean register(String fallbackPrefix, BukkitCommand command) {
        String name = command.getName().toLowerCase();
        commands.put(fallbackPrefix + ":" + name, command);
        return commands.putIfAbsent(name, command) == null;
    }

    /** Runs "label args..." and returns false when no command has that label. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        BukkitCommand command = commands.get(words[0].toLowerCase());
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }
}
