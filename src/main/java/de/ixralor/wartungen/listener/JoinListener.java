/*
 * After each login, disconnects players without "wartung.join" while the maintenance flag is true;
 * players with that permission always pass.
 */
package de.ixralor.wartungen.listener;

import de.ixralor.wartungen.Main;

import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class JoinListener implements Listener {
    @EventHandler
    public void onJoin(PostLoginEvent e) {
        // A missing "options.enabled" entry counts as maintenance disabled, as in Main.toggle()
        if(!e.getPlayer().hasPermission("wartung.join") && (Main.config.contains("options.enabled") && Main.config.getBoolean("options.enabled"))) {
            e.getPlayer().disconnect("§4Der Wartungsmodus ist aktiviert!");
        }
    }
}
