/*
 * Stores each player's nine ender chest pages as rows of uuid, pageIndex 1-9 and a Base64 string
 * of the inventory in one table, and keeps a per-player cache of loaded pages. createPlayer,
 * called on join and from openEnderchest, inserts the nine pages on an async task, each with page
 * buttons in slots 45-53 and lock panes where the page permission is missing. getInventory serves
 * from the cache when the cached title matches, otherwise loads all rows, reapplies locks and
 * button names and caches them; saveInventory puts one page into the cache and updates its row.
 * All queries share the single Connection opened in the constructor.
 */
package com.alridex.mpenderchest.utils;

import com.alridex.mpenderchest.EnderchestManager;
import com.alridex.mpenderchest.Main;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class MySQL implements Listener {

    private String host, user, password, database;
    private int port;

    private Connection conn;

    /**
     * UUID string to (1-based page number to Inventory); a concurrent map because saves update it
     * from async tasks.
     */
    private Map<String, Map<Integer, Inventory>> inv_cache = new ConcurrentHashMap<>();

    public MySQL() {

        host = Main.getInstance().getString("MySQL.Host");
        user = Main.getInstance().getString("MySQL.User");
        password = Main.getInstance().getString("MySQL.Password");
        database = Main.getInstance().getString("MySQL.Database");
        port = Main.getInstance().config.getInt("MySQL.Port");

        openConnection();
    }

    private void openConnection() {
        try {
            // CHECK IF IT CAN CONNECT TO THE DATABASE
            conn = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + "?autoReconnect=true", user, password);
            PreparedStatement ps;
            // TABLE CREATION
            ps = conn.prepareStatement("CREATE TABLE IF NOT EXISTS `multipage_enderchest` ( `uuid` TEXT, `pageIndex` INT, `Base64` TEXT )");
            ps.executeUpdate();
            Bukkit.getLogger().info("[PlayerVault] Successfully connected to MySQL!");
        } catch (Exception e) {
            // On failure conn may stay null; online operators get a chat warning and the error
            // goes to the log.
            for(Player player : Bukkit.getOnlinePlayers()) {
                if(player.isOp())
                    player.sendMessage("§c§l[PlayerVault] §4§lAN ERROR OCCURRED WHILE CONNECTING TO MYSQL! THE PLUGIN WILL NOT WORK!");
            }
            Bukkit.getLogger().info("[PlayerVault] Failed while connecting to MySQL!");
            e.printStackTrace();
        }
    }

    public void closeConnection() {
        try {
            // A connection that was never opened or is already closed is skipped, so this can be
            // called even after a failed connect.
            if (conn == null || conn.isClosed()) return;
            conn.close();
            Bukkit.getLogger().info("[PlayerVault] Successfully disconnected from MySQL!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public boolean playerExists(String uuid) {
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM `multipage_enderchest` WHERE `uuid` = ?");
            ps.setString(1, uuid);

            ResultSet rs = ps.executeQuery();
            // Any matching row counts as an existing player.
            boolean exists = rs.next();
            ps.close();
            return exists;
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void createPlayer(Player player, String uuid) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Players with rows are left alone, so calling this on every join inserts only the
                // first time.
                if(playerExists(uuid)) return;
                try {
                    for(int i = 1; i < 10; i++) {
                        Inventory inv = Bukkit.createInventory(null, 54);

                        // itemIndex 1-9 maps to slots 45-53; on page 3 slot 47 gets the black box
                        // and the other eight buttons are lime.
                        for(int itemIndex = 1; itemIndex < 10; itemIndex++) {
                            boolean currentPage = itemIndex == i;
                            inv.setItem( 44 + itemIndex,
                                    new ItemBuilder(currentPage ? Material.BLACK_SHULKER_BOX : Material.LIME_SHULKER_BOX, 1, 0)
                                            .addName("§fPage §5" + itemIndex)
                                            .build());
                        }

                        // Locks are written into the stored page according to the player's
                        // permissions when the rows are created.
                        checkLocks(player, inv, i);

                        PreparedStatement ps = conn.prepareStatement("INSERT INTO `multipage_enderchest` ( `uuid`, `pageIndex`, `Base64` ) VALUES ( ?, ?, ? )");
                        ps.setString(1, uuid);
                        ps.setInt(2, i);
                        ps.setString(3, Base64Inv.toBase64(inv));
                        ps.executeUpdate();
                        ps.close();
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.runTaskAsynchronously(Main.getInstance());
    }

    /**
     * The permission test depends only on the page, so all of slots 0-44 are locked together or
     * freed together; freeing removes only stacks equal to this page's lock pane, leaving other
     * items in place.
     */
    public void checkLocks(Player player, Inventory inv, int page) {
        if (inv == null) return;
        ItemStack lock = new ItemBuilder(Material.LIGHT_GRAY_STAINED_GLASS_PANE, 1,
                Main.getInstance().config.getInt("Settings.LockItems.Page" + page + ".SubID"))
                .addName(Main.getInstance().getString("Settings.LockItems.Page" + page + ".Name"))
                .build();
        for (int slot = 0; slot < 45; slot++) {
            String pagePermission = Main.getInstance().getString("Settings.Permissions.Page");
            // The permission is the configured prefix with the page number appended, for example
            // prefix + "3" for page 3.
            if (!player.hasPermission(pagePermission + page)) {
                inv.setItem(slot, lock);
            } else if(inv.getItem(slot) != null) {
                // Whole stacks are compared, so a pane whose name or sub id no longer matches the
                // config stays where it is.
                if (inv.getItem(slot).equals(lock)) inv.setItem(slot, new ItemStack(Material.AIR));
            }
        }
    }

    /**
     * Returns the page with this 1-based index. It returns null when the player has no rows or an
     * error occurs, and openEnderchest relies on that null to create rows. All pages load at once;
     * under the own title they are listed in inv_owner, so their clicks and closes are recognized.
     */
    public Inventory getInventory(OfflinePlayer p, int index, String name) {
        try {
            // Only own-title loads update inv_owner; other-title pages are tracked through
            // inv_owner_other instead.
            boolean ownTitle = name.equals(Main.getInstance().getInvName("Settings.PageNameSelf"));
            // A cache hit needs the cached page's title to equal the requested title with %page%
            // and %player% filled in, for example "Chest %page%" at index 2 gives "Chest 2"; a
            // page cached under the other title misses and is reloaded from the database.
            if(inv_cache.containsKey(UUIDFetcher.getUUID(p)) &&
                    inv_cache.get(UUIDFetcher.getUUID(p)).get(index).getTitle().equals(name
                            .replace("%page%", index + "").replace("%player%", p.getName())))  {
                Inventory inv = inv_cache.get(UUIDFetcher.getUUID(p)).get(index);
                if(p.isOnline()) {
                    // Locks are reapplied on each load so permission changes take effect, and only
                    // while the owner is online, since the check needs a Player.
                    checkLocks(Bukkit.getPlayer(p.getName()), inv, index);
                }
                List<Inventory> invs = new ArrayList<>(inv_cache.get(UUIDFetcher.getUUID(p)).values());
                if(ownTitle) EnderchestManager.inv_owner.put(UUIDFetcher.getUUID(p), invs);
                return inv;
            }

            PreparedStatement ps = conn.prepareStatement("SELECT * FROM `multipage_enderchest` WHERE `uuid` = ?");
            ps.setString(1, UUIDFetcher.getUUID(p));
            ResultSet rs = ps.executeQuery();

            Map<Integer, Inventory> map = new ConcurrentHashMap<>();

            Inventory give = null;

            while(rs.next()) {
                int pageIndex = rs.getInt("pageIndex");

                Inventory pageInv = Base64Inv.fromBase64(rs.getString("Base64"), name
                        .replace("%page%", pageIndex + "").replace("%player%", p.getName()));

                if(p.isOnline()) {
                    checkLocks(Bukkit.getPlayer(p.getName()), pageInv, pageIndex);
                }
                // Button names are rewritten from Settings.PageItem with %page% set to the slot
                // minus 44, so slot 49 shows 5; this replaces the fixed names createPlayer stored.
                for(int i = 45; i < 54; i++) {
                    ItemStack item = pageInv.getItem(i);
                    if(item.getType() == Material.BLACK_SHULKER_BOX || item.getType() == Material.LIME_SHULKER_BOX) {
                        ItemMeta meta = item.getItemMeta();
                        meta.setDisplayName(Main.getInstance().getString("Settings.PageItem")
                                .replace("%page%", (i - 44)+""));
                        item.setItemMeta(meta);
                    }
                }

                map.put(pageIndex, pageInv);
                if(pageIndex == index) give = pageInv;
            }
            ps.close();
            List<Inventory> pageInvs = new ArrayList<>(map.values());
            if(ownTitle) EnderchestManager.inv_owner.put(UUIDFetcher.getUUID(p), pageInvs);
            // The map is cached only when the requested page was found, so a player with no rows
            // stays uncached and gets null.
            if(give != null) inv_cache.put(UUIDFetcher.getUUID(p), map);
            return give;
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * index is the 1-based page number. This runs asynchronously (at once while the plug-in is
     * disabled) and updates the cache, then the row. Only UPDATE is issued, so the row must
     * already exist from createPlayer.
     */
    public void saveInventory(OfflinePlayer p, Inventory inv, int index) {
        BukkitRunnable save = new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    // An existing cached map is reused and this page replaced in it, so the cache
                    // shows the save before the UPDATE runs.
                    Map<Integer, Inventory> map = new ConcurrentHashMap<>();
                    if(inv_cache.containsKey(UUIDFetcher.getUUID(p))) map = inv_cache.get(UUIDFetcher.getUUID(p));
                    map.put(index, inv);
                    inv_cache.put(UUIDFetcher.getUUID(p), map);

                    PreparedStatement ps = conn.prepareStatement("UPDATE `multipage_enderchest` SET `Base64` = ? WHERE `uuid` = ? AND `pageIndex` = ?");

                    ps.setString(1, Base64Inv.toBase64(inv));
                    ps.setString(2, UUIDFetcher.getUUID(p));
                    ps.setInt(3, index);
                    ps.executeUpdate();
                    ps.close();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Bukkit does not schedule tasks for a disabled plugin, so during shutdown the save runs
        // on the calling thread.
        if(Main.getInstance().isEnabled()) save.runTaskAsynchronously(Main.getInstance()); else save.run();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
       String uuid = UUIDFetcher.getUUID(event.getPlayer());
       // Runs on every join; createPlayer returns early for players who already have rows.
       createPlayer(event.getPlayer(), uuid);
    }
}
