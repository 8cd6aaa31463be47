/*
 * When the config flag is on, any interaction with an ender chest block is cancelled and the
 * plugin's own page 1 opens instead of the vanilla chest.
 */
package com.alridex.mpenderchest;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

public class EnderchestListener implements Listener {

    @EventHandler
    public void onEcClick(PlayerInteractEvent e) {
        if(!Main.getInstance().getConfig().getBoolean("Settings.EnderChest.Enabled")) return;
        if(e.getClickedBlock() != null && e.getClickedBlock().getType().equals(Material.ENDER_CHEST)) {
            e.setCancelled(true);
            EnderchestManager.openEnderchest(e.getPlayer());
        }
    }

}
