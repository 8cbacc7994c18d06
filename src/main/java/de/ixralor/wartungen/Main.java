/*
 * A BungeeCord proxy plugin that keeps a maintenance flag under the key "options.enabled" in a
 * YAML file. On enable it registers the /wartung command, loads the config, and registers the join
 * listener. The static config is shared with the command and the listener, which read and change
 * it in memory. It is written back to disk only when the plugin is disabled.
 */
package de.ixralor.wartungen;

import de.ixralor.wartungen.commands.CMD_Wartung;
import de.ixralor.wartungen.listener.JoinListener;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {
    static File file = null;
    public static Configuration config = null;

    @Override
    public void onEnable() {
        loadCommands();
        loadConfig();
        loadListener();
    }

    public void loadCommands() {
        // The plugin instance is looked up by its registered name, "Wartungen", rather than passed
        // in as this.
        BungeeCord.getInstance().getPluginManager().registerCommand(BungeeCord.getInstance().getPluginManager().getPlugin("Wartungen"), new CMD_Wartung("wartung"));
    }
    public void loadConfig() {
        File folder = new File(BungeeCord.getInstance().getPluginsFolder(), "Wartungen");
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        // This resolves to the folder created above, so createNewFile has a parent directory to
        // write into.
        file = new File(BungeeCord.getInstance().getPluginsFolder(), "Wartungen/config.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // A newly created file holds no "options.enabled" key, so toggle and JoinListener
            // treat maintenance as off until it is set.
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like turnon and toggle, this changes only the in-memory config, which onDisable later saves.
     */
    public static void turnoff() {
        config.set("options.enabled", false);
    }

    public static void turnon() {
        config.set("options.enabled", true);
    }

    /**
     * A missing key or false becomes true, and true becomes false; the value read back is the new
     * state, e.g. missing -> true.
     */
    public static boolean toggle() {
        if(config.contains("options.enabled") && config.getBoolean("options.enabled")) {
            config.set("options.enabled", false);
        } else {
            config.set("options.enabled", true);
        }
        return config.getBoolean("options.enabled");
    }

    @Override
    public void onDisable() {
        try {
            // This writes the whole in-memory config, including any flag changes made since
            // loading, back to the same file.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadListener() {
        BungeeCord.getInstance().getPluginManager().registerListener(this, new JoinListener());
    }
}
