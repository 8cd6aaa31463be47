/*
 * Handles the plugin's command for players: with no arguments it opens the sender's own multi-page
 * ender chest, and with one argument it opens the named player's chest under a separate title.
 * Each branch first checks a permission node read from the config and sends the configured
 * NoPermission message when it is missing. openOtherEnderchest checks that the target has rows in
 * the database, falls back to the own-chest path when the target is the sender, and otherwise
 * registers the opened page in EnderchestManager.inv_owner_other so the manager's click and close
 * handlers save it back under the owner.
 */
package com.alridex.mpenderchest;

import com.alridex.mpenderchest.utils.UUIDFetcher;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class EnderchestCommand extends BukkitCommand {

    protected EnderchestCommand(String name) {
        super(name);
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Non-player senders get no reply, and true is still returned, so Bukkit prints no usage
        // text.
        if(sender instanceof Player) {
            Player player = (Player) sender;
            if(args.length == 0) {
                String permOwn = Main.getInstance().getConfig().getString("Settings.Permissions.Own");
                if(!player.hasPermission(permOwn)) {
                    player.sendMessage(Main.getInstance().getMessage("NoPermission"));
                    return true;
                }
                EnderchestManager.openEnderchest(player);
            } else if(args.length == 1) {
                String permOther = Main.getInstance().getConfig().getString("Settings.Permissions.Other");
                assert permOther != null;
                if(!player.hasPermission(permOther)) {
                    player.sendMessage(Main.getInstance().getMessage("NoPermission"));
                    return true;
                }
                // A false result means the target has no rows, and %name% in the NotExists message
                // is filled with the name as typed.
                if(!openOtherEnderchest(player, Bukkit.getOfflinePlayer(args[0]))) {
                    player.sendMessage(Main.getInstance().getMessage("NotExists").replace("%name%", args[0]));
                }
            }
        }
        return true;
    }

    public boolean openOtherEnderchest(Player p, OfflinePlayer target) {
        if(!Main.getInstance().SQL.playerExists(UUIDFetcher.getUUID(target))) return false;
        // Names are compared, so a player who names themselves gets the own title and is tracked
        // through inv_owner rather than inv_owner_other.
        if(p.getName().equals(target.getName())) {
            EnderchestManager.openEnderchest(p);
            return true;
        }
        // The other-player title differs from the own title, so getInventory does not list these
        // pages in inv_owner, and the map entry on the next line is what lets the manager
        // recognize this page.
        Inventory inv = Main.getInstance().SQL.getInventory(target, 1, Main.getInstance().getInvName("Settings.PageNameOther"));
        EnderchestManager.inv_owner_other.put(inv, target.getName());
        p.openInventory(inv);
        // Index 0 means page 1, kept under the viewer. Saves add one to get the stored page number.
        EnderchestManager.page_index.put(UUIDFetcher.getUUID(p), 0);
        return true;
    }

}
