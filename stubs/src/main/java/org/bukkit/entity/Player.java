// Stand-in for the Bukkit API: an online player; messages go to the console as "[NAME] message".
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends OfflinePlayer implements CommandSender {
    private Inventory open;

    public Player(String name) { super(name); }

    @Override
    public void sendMessage(String message) { System.out.println("[" + getName() + "] " + message); }

    public boolean isOp() { return Bukkit.getServer().ops.contains(getName()); }

    public boolean hasPermission(String permission) {
        return isOp() || Bukkit.getServer().permissions.contains(getName() + " " + permission);
    }

    public InventoryView getOpenInventory() { return new InventoryView(open); }

    /** Closes the open inventory first, as the close event tells. */
    public void openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
    }

    public void closeInventory() {
        if (open == null) return;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, open));
        open = null;
    }
}
