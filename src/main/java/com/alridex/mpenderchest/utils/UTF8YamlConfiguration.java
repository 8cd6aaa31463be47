package com.alridex.mpenderchest.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YamlConfiguration read from the file as UTF-8, whatever the platform's charset is.
 */
public class UTF8YamlConfiguration extends YamlConfiguration {

    public UTF8YamlConfiguration(File file) {
        try {
            loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
