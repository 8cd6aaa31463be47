// Stand-in for the Bukkit API: static access to the one running Server.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
    static Server server;
    private static final Logger logger = Logger.getLogger("Server");

    public static Server getServer() { return server; }

    public static Logger getLogger() { return logger; }

    public static Collection<Player> getOnlinePlayers() { return server.online.values(); }

    public static Player getPlayer(String name) { return server.online.get(name); }

    public static OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayer(name);
        return online != null ? online : new OfflinePlayer(name);
    }

    public static Inventory createInventory(Object owner, int size) { return createInventory(owner, size, "Chest"); }

    /**
     * Ignores owner and accepts any size; Bukkit keeps the holder and needs a multiple of 9.
     */
    public static Inventory createInventory(Object owner, int size, String title) { return new Inventory(size, title); }
}
