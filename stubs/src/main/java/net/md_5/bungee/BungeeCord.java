/*
 * Stand-in for the BungeeCord proxy, which no registry serves: it loads the plug-in jars in
 * plugins/ through the PluginManager of bungeecord-api, as the proxy does, and reads the console
 * lines that the README lists in place of connections. What no plug-in here calls is left
 * abstract and stubbed by ByteBuddy at start.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.StubMethod;
import net.bytebuddy.matcher.ElementMatchers;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public abstract class BungeeCord extends ProxyServer {
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private PluginManager pluginManager;

    public static void main(String[] args) throws Exception {
        BungeeCord proxy = new ByteBuddy().subclass(BungeeCord.class)
                .method(ElementMatchers.isAbstract()).intercept(StubMethod.INSTANCE)
                .make().load(BungeeCord.class.getClassLoader()).getLoaded()
                .getDeclaredConstructor().newInstance();
        ProxyServer.setInstance(proxy);
        proxy.run();
    }

    private void run() throws Exception {
        getPluginsFolder().mkdirs();
        pluginManager = new PluginManager(this);
        pluginManager.detectPlugins(getPluginsFolder());
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
        CommandSender console = sender("CONSOLE", null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("end"); ) {
            String[] words = line.split(" ");
            String[] command = line.split(" /", 2);
            if (words[0].equals("login")) {
                ProxiedPlayer player = (ProxiedPlayer) sender(words[1], Arrays.asList(words).subList(2, words.length));
                players.put(words[1], player);
                pluginManager.callEvent(new PostLoginEvent(player, null, (event, error) -> { }));
            } else if (command.length == 2 && players.containsKey(command[0])) {
                pluginManager.dispatchCommand(players.get(command[0]), command[1]);
            } else {
                pluginManager.dispatchCommand(console, line);
            }
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
        }
    }

    // A player, or the console when no permissions are given.
    private CommandSender sender(String name, List<String> permissions) {
        Class<?> type = permissions == null ? CommandSender.class : ProxiedPlayer.class;
        // These senders answer only getName, hasPermission, sendMessage and disconnect; any other
        // call throws UnsupportedOperationException, unlike BungeeCord's real players and console.
        return (CommandSender) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getName":
                    return name;
                case "hasPermission":
                    return permissions == null || permissions.contains(args[0]);
                case "sendMessage":
                    System.out.println(name + ": " + args[0]);
                    return null;
                // Disconnecting only drops the name from the player map and prints the reason,
                // where BungeeCord would close the player's connection.
                case "disconnect":
                    players.remove(name);
                    System.out.println(name + " disconnected: " + args[0]);
                    return null;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    @Override
    public Logger getLogger() {
        return Logger.getLogger("BungeeCord");
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    /**
     * No command is ever disabled in this stub, whereas BungeeCord returns the disabled commands
     * from its configuration.
     */
    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        return (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] {ProxyConfig.class}, (self, method, args) -> false);
    }
}
