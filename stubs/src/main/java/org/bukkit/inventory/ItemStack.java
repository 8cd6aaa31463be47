// Stand-in for the Bukkit API: a stack of one material; equal when material, amount, durability
// and display name are.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Java-serialized here; Bukkit's ItemStack is ConfigurationSerializable instead.
 */
public class ItemStack implements Serializable {
    private final Material type;
    private final int amount;
    private final short durability;
    private String name;

    public ItemStack(Material type) { this(type, 1, (short) 0); }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public Material getType() { return type; }

    /**
     * Never null, even for AIR, unlike Bukkit; only the display name is carried.
     */
    public ItemMeta getItemMeta() {
        ItemMeta meta = new ItemMeta();
        meta.setDisplayName(name);
        return meta;
    }

    public void setItemMeta(ItemMeta meta) { name = meta.getDisplayName(); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemStack)) return false;
        ItemStack other = (ItemStack) o;
        return type == other.type && amount == other.amount && durability == other.durability
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, durability, name); }

    @Override
    public String toString() { return type + " x" + amount + (name == null ? "" : " \"" + name + "\""); }
}
