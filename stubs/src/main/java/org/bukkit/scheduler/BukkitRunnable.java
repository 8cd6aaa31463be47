// Stand-in for the Bukkit API: a task for the server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    /** Runs on the main thread after that many ticks, 20 to the second. */
    public void runTaskLater(JavaPlugin plugin, long delay) { Bukkit.getServer().runLater(enabled(plugin), delay); }

    /** Runs on the server's worker thread. */
    public void runTaskAsynchronously(JavaPlugin plugin) { Bukkit.getServer().runAsync(enabled(plugin)); }

    /** A disabled plug-in can schedule nothing. */
    private Runnable enabled(JavaPlugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        return this;
    }
}
