/*
 * Entry point of the AFK plugin. On enable it writes the default config if absent, builds one
 * AFKManager, hands that same instance to the listener, registers the listener and starts the
 * periodic inactivity check; on disable it stops the check. Commands either reload the config and
 * restart the check, or report the caller's inactive seconds.
 */
package com.aldano;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AldaNo extends JavaPlugin {

    private AFKManager afkManager;
    private AFKListener afkListener;

    @Override
    public void onEnable() {
        // Must run before the AFKManager is built, because its constructor reads config values
        // straight away.
        saveDefaultConfig();
        afkManager  = new AFKManager(this);
        afkListener = new AFKListener(this, afkManager);

        getServer().getPluginManager().registerEvents(afkListener, this);

        afkManager.startCheckTask();

        getLogger().info("AFK Plugin enabled!");
        getLogger().info("AFK time: " + afkManager.getAfkTimeSeconds() + "s | Command: "
                + afkManager.getAfkCommand());
    }

    @Override
    public void onDisable() {
        // Guards against onDisable running when onEnable failed before the manager was created.
        if (afkManager != null) {
            afkManager.shutdown();
        }
        getLogger().info("AFK Plugin disabled.");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String cmd = command.getName().toLowerCase();

        // ── /afkreload ────────────────────────────────────────────────
        if (cmd.equals("afkreload")) {
            if (!sender.hasPermission("afk.reload")) {
                sender.sendMessage("§cYou don't have permission to do that.");
                return true;
            }
            // The config must be reloaded first, since afkManager.reload() re-reads it; the
            // reverse order would cache the old values.
            reloadConfig();
            afkManager.reload();
            sender.sendMessage("§aAFK config reloaded!");
            return true;
        }

        // ── /afk ──────────────────────────────────────────────────────
        if (cmd.equals("afk")) {
            if (!sender.hasPermission("afk.use")) {
                sender.sendMessage("§cYou don't have permission to do that.");
                return true;
            }

            // /afk reload also supported
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                // Reloading through /afk needs both afk.use and afk.reload, while /afkreload needs
                // only afk.reload.
                if (!sender.hasPermission("afk.reload")) {
                    sender.sendMessage("§cYou don't have permission to reload.");
                    return true;
                }
                reloadConfig();
                afkManager.reload();
                sender.sendMessage("§aAFK config reloaded!");
                return true;
            }

            if (!(sender instanceof Player player)) {
                sender.sendMessage("§cOnly players can use /afk.");
                return true;
            }

            // A value of -1 means the player has no recorded activity entry yet.
            long secondsAFK = afkManager.getSecondsAFK(player);
            if (secondsAFK < 0) {
                sender.sendMessage("§eYou are not being tracked.");
            } else {
                sender.sendMessage("§eYou have been inactive for §f" + secondsAFK + "§e second(s). "
                        + "AFK threshold: §f" + afkManager.getAfkTimeSeconds() + "§e second(s).");
            }
            return true;
        }

        // Returning false for any other command makes Bukkit show its usage message.
        return false;
    }
}
