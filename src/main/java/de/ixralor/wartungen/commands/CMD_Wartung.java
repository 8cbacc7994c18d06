/*
 * Handles /wartung for senders with "wartung.switch", taking exactly one argument: on, off or
 * toggle, in any letter case. "on" disconnects connected players who lack "wartung.join", then
 * sets the flag. "off" only clears the flag. "toggle" flips the flag through Main.toggle.
 */
package de.ixralor.wartungen.commands;

import de.ixralor.wartungen.Main;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_Wartung extends Command {
    public CMD_Wartung(String name) {
        super(name);
    }
    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("wartung.switch")) {
            if(args.length == 1) {
                if(args[0].equalsIgnoreCase("on")) {
                    // This loop handles only players already connected; players who log in later
                    // are checked by JoinListener.
                    for(ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
                        if(!all.hasPermission("wartung.join")) {
                            all.disconnect("§4Der Wartungsmodus ist aktiviert!");
                        }
                    }
                    Main.turnon();
                    sender.sendMessage("§aWartungsmodus wurde aktiviert!");
                } else if(args[0].equalsIgnoreCase("off")) {
                    Main.turnoff();
                    sender.sendMessage("§cWartungsmodus wurde deaktiviert!");
                } else if(args[0].equalsIgnoreCase("toggle")) {
                    // toggle returns the new state; on then runs as /wartung on, kicks included.
                    if(Main.toggle()) {
                        // The recursive call checks the permission again, kicks players, calls
                        // turnon on an already true flag, and sends the activation message.
                        execute(sender, new String[]{"on"});
                    } else {
                        sender.sendMessage("§cWartungsmodus wurde deaktiviert!");
                    }
                } else {
                    sender.sendMessage("§cBenutzung: §a/wartung on|off|toggle");
                }
            } else {
                // Reached with no argument or more than one.
                sender.sendMessage("§cBenutzung: §a/wartung on|off|toggle");
            }
        } else {
            sender.sendMessage("§4Du hast keinen Zugriff auf diesen Befehl.");
        }
    }
}
