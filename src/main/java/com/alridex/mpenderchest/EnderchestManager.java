/*
 * Tracks which paged inventories are open and saves them back. openEnderchest loads page 1 through
 * MySQL.getInventory, which also fills inv_owner with all of the player's pages; if the player has
 * no rows it starts row creation and retries after 20 ticks. The close and click handlers test
 * inv_owner (own pages, keyed by the viewer's UUID) before inv_owner_other (another player's
 * pages, keyed by the inventory), and save to the matching owner under the page number held in
 * page_index for the viewer. The bottom row, slots 45-53, works as page buttons.
 */
package com.alridex.mpenderchest;

import com.alridex.mpenderchest.utils.ItemBuilder;
import com.alridex.mpenderchest.utils.UUIDFetcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class EnderchestManager implements Listener {

    public static void openEnderchest(Player p) {
        Inventory inv = Main.getInstance().SQL.getInventory(p, 1, Main.getInstance().getInvName("Settings.PageNameSelf"));
        // Null comes back when there are no rows or the query fails; createPlayer inserts on an
        // async task, so the delayed retry gives the inserts time, and a retry that still gets
        // null starts the cycle again.
        if(inv == null) {
            Main.getInstance().SQL.createPlayer(p, UUIDFetcher.getUUID(p));
            new BukkitRunnable() {
                @Override
                public void run() {
                    EnderchestManager.openEnderchest(p);
                }
            }.runTaskLater(Main.getInstance(), 20);
        } else {
            p.openInventory(inv);
            page_index.put(UUIDFetcher.getUUID(p), 0);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Player p = (Player) event.getPlayer();
        // The list holds the exact Inventory objects loaded under the own title, so this test
        // matches only pages opened through the own path.
        if(inv_owner.get(UUIDFetcher.getUUID(p)) != null
                && inv_owner.get(UUIDFetcher.getUUID(p)).contains(event.getInventory())) {
            Main.getInstance().SQL.saveInventory(
                    p,
                    event.getInventory(),
                    page_index.get(UUIDFetcher.getUUID(p))+1);
            return;
        }
        // The owner's name stored for this inventory selects the rows to update, while the
        // viewer's UUID only supplies the page index.
        if(inv_owner_other.containsKey(event.getInventory())) {
            OfflinePlayer owner = Bukkit.getOfflinePlayer(inv_owner_other.get(event.getInventory()));
            Main.getInstance().SQL.saveInventory(
                    owner,
                    event.getInventory(),
                    page_index.get(UUIDFetcher.getUUID(p))+1);
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Player p = (Player) event.getWhoClicked();
        if(inv_owner.get(UUIDFetcher.getUUID(p)) != null
                && inv_owner.get(UUIDFetcher.getUUID(p)).contains(event.getInventory())) {
            // Rebuilds the lock pane of each page 1-9 from the config, for example page 3 from
            // Settings.LockItems.Page3.SubID and .Name, and cancels the click when the clicked
            // item equals any of them, so lock panes cannot be taken out.
            for (int i = 1; i < 10; i++) {
                ItemStack lock = new ItemBuilder(Material.LIGHT_GRAY_STAINED_GLASS_PANE, 1,
                        Main.getInstance().config.getInt("Settings.LockItems.Page" + i + ".SubID"))
                        .addName(Main.getInstance().getString("Settings.LockItems.Page" + i + ".Name"))
                        .build();
                if (event.getCurrentItem() != null && event.getCurrentItem().equals(lock)) {
                    event.setCancelled(true);
                    return;
                }
            }
            // Slot 45+k is the button for page k+1: a click on slot 47 saves the current page,
            // opens page 47-44=3 and stores index 47-45=2.
            for (int slot : new int[]{45,46,47,48,49,50,51,52,53}) {
                if (slot == event.getSlot()) {
                    event.setCancelled(true);
                    String invName = Main.getInstance().getInvName("Settings.PageNameSelf");
                    // The save reads the old index, so it has to come before page_index is
                    // overwritten below.
                    Main.getInstance().SQL.saveInventory(
                            p,
                            event.getInventory(),
                            page_index.get(UUIDFetcher.getUUID(p))+1);
                    p.openInventory(Main.getInstance().SQL.getInventory(p, event.getSlot() - 44, invName));
                    page_index.put(UUIDFetcher.getUUID(p), event.getSlot()-45);
                    return;
                }
            }
            return;
        }
        if(inv_owner_other.containsKey(event.getInventory())) {
            for (int i = 1; i < 10; i++) {
                ItemStack lock = new ItemBuilder(Material.LIGHT_GRAY_STAINED_GLASS_PANE, 1,
                        Main.getInstance().config.getInt("Settings.LockItems.Page" + i + ".SubID"))
                        .addName(Main.getInstance().getString("Settings.LockItems.Page" + i + ".Name"))
                        .build();
                if (event.getCurrentItem() != null && event.getCurrentItem().equals(lock)) {
                    event.setCancelled(true);
                    return;
                }
            }
            for (int slot : new int[]{45, 46, 47, 48, 49, 50, 51, 52, 53}) {
                if (slot == event.getSlot()) {
                    event.setCancelled(true);
                    String invName = Main.getInstance().getInvName("Settings.PageNameOther");
                    OfflinePlayer owner = Bukkit.getOfflinePlayer(inv_owner_other.get(event.getInventory()));
                    // Loaded with the other-player title, so getInventory does not add it to
                    // inv_owner, and the put below registers it for later clicks and closes.
                    Inventory inv = Main.getInstance().SQL.getInventory(owner, event.getSlot() - 44, invName);
                    Main.getInstance().SQL.saveInventory(
                            owner,
                            event.getInventory(),
                            page_index.get(UUIDFetcher.getUUID(p))+1);
                    p.openInventory(inv);
                    page_index.put(UUIDFetcher.getUUID(p), event.getSlot() - 45);
                    inv_owner_other.put(inv, owner.getName());
                    return;
                }
            }
        }
    }

    /**
     * UUID string of the viewer to the 0-based index of the open page.
     */
    public static Map<String, Integer> page_index = new HashMap<>();
    /**
     * Viewer UUID to every page loaded under the own title; each own-title getInventory call
     * replaces the list.
     */
    public static Map<String, List<Inventory>> inv_owner = new HashMap<>();
    /**
     * Inventory opened from another player's chest to the owner's name; entries are added here and
     * never removed.
     */
    public static Map<Inventory, String> inv_owner_other = new HashMap<>();


}
