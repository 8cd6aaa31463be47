/*
 * Plugin entry point that holds the shared YAML config, the database helper and the singleton that
 * other classes reach through getInstance. onEnable loads the config, sets the instance and only
 * then builds MySQL, whose constructor reads its settings through getInstance. register hooks up
 * the three listeners and puts two EnderchestCommand instances, named from the config, into the
 * server's command map by reflection. onDisable closes open chest views so their close handlers
 * save them before the connection is closed.
 */
package com.alridex.mpenderchest;

import com.alridex.mpenderchest.utils.MySQL;
import com.alridex.mpenderchest.utils.UTF8YamlConfiguration;

import java.io.File;
import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private static Main instance;
    public MySQL SQL;
    public YamlConfiguration config;
    private File file;
    public String prefix;

    @Override
    public void onEnable() {
        manageConfig();
        // Must be set before new MySQL() on the next line, because that constructor calls
        // getInstance().
        instance = this;
        SQL = new MySQL();
        register();
    }

    @Override
    public void onDisable() {
        for(Player player : Bukkit.getOnlinePlayers()) {
            // The configured title with %page% removed is a substring of every page title, so any
            // open chest page matches; closing fires the close handler, which saves before the
            // connection is closed below.
            if(player.getOpenInventory().getTitle().contains(getString("Settings.PageNameSelf").replace("%page%", ""))) {
                player.closeInventory();
            }
            if(player.getOpenInventory().getTitle().contains(getString("Settings.PageNameOther").replace("%page%", ""))) {
                player.closeInventory();
            }
        }
        SQL.closeConnection();
    }

    private void manageConfig() {
        file = new File(getDataFolder().getPath(), "config.yml");
        if (!file.exists()) {
            saveResource("config.yml", true);
        }

        config = new UTF8YamlConfiguration(file);
        prefix = getString("ChatMessages.Prefix") + " ";
    }

    public String getString(String path) {
        // Every config string has & turned into the § color prefix.
        return config.getString(path).replace("&", "§");
    }

    public String getInvName(String path) {
        String name = getString(path);
        // Names longer than 32 characters are cut to their first 31, so a 40-character name
        // becomes 31 characters long.
        if(name.length() > 32) name = name.substring(0, 31);
        return name;
    }

    public String getMessage(String path) {
        return prefix + getString("ChatMessages." + path);
    }

    private void register() {
        final PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(SQL, this);
        pm.registerEvents(new EnderchestManager(), this);
        pm.registerEvents(new EnderchestListener(), this);

        String enderchestCommand = getConfig().getString("Settings.Commands.Enderchest");
        String adminCommand = getConfig().getString("Settings.Commands.Admin");

        try {
            // The server's commandMap field is read by reflection so that commands with names from
            // the config can be added at runtime; any failure is only printed.
            final Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            bukkitCommandMap.setAccessible(true);
            CommandMap commandMap = (CommandMap) bukkitCommandMap.get(Bukkit.getServer());

            commandMap.register("enderchest", new EnderchestCommand(enderchestCommand));
            commandMap.register("enderchest-admin", new EnderchestCommand(adminCommand));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Main getInstance() { return instance; }
}
