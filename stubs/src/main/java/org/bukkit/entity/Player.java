// Stand-in for the Bukkit API, not the real one.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    private final UUID uniqueId = UUID.randomUUID();

    public Player(String name, Set<String> permissions) { super(name, permissions); }

    public UUID getUniqueId() { return uniqueId; }
}
