package com.alridex.mpenderchest.utils;

import org.bukkit.OfflinePlayer;

public class UUIDFetcher {

    /**
     * The player's UUID as a String, the row key of every stored page.
     */
    public static String getUUID(OfflinePlayer player) {
        return player.getUniqueId().toString();
    }
}
