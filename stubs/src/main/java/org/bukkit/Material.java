// Stand-in for the Bukkit API: the materials the plug-in names, and a few items to play with.
package org.bukkit;

public enum Material {
    AIR, ENDER_CHEST, CHEST, STONE, DIAMOND, LIGHT_GRAY_STAINED_GLASS_PANE, BLACK_SHULKER_BOX, LIME_SHULKER_BOX
}
