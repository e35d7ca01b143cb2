// Stand-in for a Minecraft server and the Bukkit API, not the real ones: it loads the plug-in that
// plugin.yml names, ticks 20 times a second and runs console lines read from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    final Map<String, Player> players = new LinkedHashMap<>();
    final CommandSender console = new CommandSender(null, null);
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Object> commands;
    private final JavaPlugin plugin;

    /** Creates the plug-in with its data folder in folder/plugins/NAME and enables it. */
    public Server(File folder) throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Object>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(this, new File(folder, "plugins/" + name), name);
        // The stub enables the plug-in at once, without calling onLoad first as Bukkit does.
        plugin.onEnable();
    }

    public PluginManager getPluginManager() { return pluginManager; }

    /** Runs one console line; returns false after "stop". */
    public boolean run(String line) {
        line = line.trim().replaceAll(" +", " ");
        String[] words = line.split(" ");
        Player player = players.get(words[words.length > 1 ? 1 : 0]);
        switch (words[0]) {
            case "join" -> {
                players.put(words[1], new Player(words[1], Set.copyOf(List.of(words).subList(2, words.length))));
                pluginManager.callEvent(new PlayerJoinEvent(players.get(words[1])));
            }
            case "quit" -> pluginManager.callEvent(new PlayerQuitEvent(players.remove(words[1])));
            case "move", "look" -> pluginManager.callEvent(new PlayerMoveEvent(player, new Location(0, 64, 0, 0, 0),
                    words[0].equals("move") ? new Location(1, 64, 0, 0, 0) : new Location(0, 64, 0, 90, 0)));
            case "chat" -> pluginManager.callEvent(new AsyncPlayerChatEvent(player));
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            default -> {
                if (players.containsKey(words[0]) && line.startsWith(words[0] + " /")) {
                    dispatchCommand(players.get(words[0]), line.substring(words[0].length() + 2));
                } else {
                    dispatchCommand(console, line);
                }
            }
        }
        return true;
    }

    boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        // This stub knows only the commands in plugin.yml and kick; any other command, such as
        // tell, which a Bukkit server runs, gets Unknown command.
        if (commands.containsKey(words[0])) {
            return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        if (words[0].equals("kick") && words.length > 1 && players.containsKey(words[1])) {
            // Kicking here fires only the quit event, with no PlayerKickEvent before it as Bukkit
            // fires, and prints a line to standard output.
            pluginManager.callEvent(new PlayerQuitEvent(players.remove(words[1])));
            System.out.println(words[1] + " was kicked: " + String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
            return true;
        }
        sender.sendMessage("Unknown command: " + commandLine);
        return false;
    }

    /** Starts the server in the current folder; the end of input stops it as "stop" does. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                try {
                    if (!server.run(line)) return;
                } catch (RuntimeException e) {
                    System.out.println("Error in \"" + line + "\": " + e);
                }
            }
            server.scheduler.tick();
            Thread.sleep(50);
        }
    }
}
