// Stand-in for the Bukkit API, not the real one.
package org.bukkit.command;

import java.util.Set;

/** The console (no name, every permission) or a player. */
public class CommandSender {

    private final String name;
    private final Set<String> permissions;

    public CommandSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() { return name; }

    public void sendMessage(String message) {
        System.out.println(name == null ? message : "[" + name + "] " + message);
    }

    public boolean hasPermission(String permission) {
        return permissions == null || permissions.contains(permission);
    }
}
