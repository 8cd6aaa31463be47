/*
 * Turns an inventory into one string and back: the slot count is written first, then each slot's
 * item in order, with empty slots as null, and fromBase64 reads that same sequence.
 */
package com.alridex.mpenderchest.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * A whole inventory, its size and then every slot, as one Base64 string, the form of a stored page.
 */
public class Base64Inv {

    public static String toBase64(Inventory inv) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            out.writeInt(inv.getSize());
            for (int slot = 0; slot < inv.getSize(); slot++) out.writeObject(inv.getItem(slot));
        }
        // Taken after the try has closed, and so flushed, the object stream.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Inventory fromBase64(String data, String title) throws IOException, ClassNotFoundException {
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            // The count read first sizes the inventory and bounds the loop, so reads match writes
            // one for one.
            Inventory inv = Bukkit.createInventory(null, in.readInt(), title);
            for (int slot = 0; slot < inv.getSize(); slot++) inv.setItem(slot, (ItemStack) in.readObject());
            return inv;
        }
    }
}
