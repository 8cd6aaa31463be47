/*
 * Builds a named item in one chain: the constructor makes the stack, addName puts the display name
 * through its meta, and build returns that same stack rather than a copy.
 */
package com.alridex.mpenderchest.utils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {

    private final ItemStack item;

    /**
     * subId is the item's durability, the colour of old glass panes.
     */
    public ItemBuilder(Material material, int amount, int subId) {
        item = new ItemStack(material, amount, (short) subId);
    }

    public ItemBuilder addName(String name) {
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return this;
    }

    public ItemStack build() {
        return item;
    }
}
