// Stand-in for the Bukkit API: a player clicks a slot of the open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final Player player;
    private final Inventory inventory;
    private final int slot;
    private final ItemStack current;
    private boolean cancelled;

    public InventoryClickEvent(Player player, Inventory inventory, int slot) {
        this.player = player;
        this.inventory = inventory;
        this.slot = slot;
        // Snapshot taken here; Bukkit's getCurrentItem reads the slot at each call.
        current = inventory.getItem(slot);
    }

    public Player getWhoClicked() { return player; }

    public Inventory getInventory() { return inventory; }

    public int getSlot() { return slot; }

    public ItemStack getCurrentItem() { return current; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
