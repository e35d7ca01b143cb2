package com.aldano;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Feeds joins, quits, movement and chat into the AFKManager.
 */
public class AFKListener implements Listener {

    private final AldaNo plugin;
    private final AFKManager afkManager;

    public AFKListener(AldaNo plugin, AFKManager afkManager) {
        this.plugin = plugin;
        this.afkManager = afkManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        afkManager.registerPlayer(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        afkManager.unregisterPlayer(event.getPlayer());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        boolean walked = from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ();
        boolean looked = from.getYaw() != to.getYaw() || from.getPitch() != to.getPitch();
        // Turning the head alone counts only when reset-on-look is set.
        if (walked || (looked && afkManager.isResetOnLook())) {
            afkManager.recordActivity(event.getPlayer());
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        if (!afkManager.isResetOnChat()) return;
        // Chat arrives off the main thread, so the reset is handed to the main thread.
        Bukkit.getScheduler().runTask(plugin, () -> afkManager.recordActivity(event.getPlayer()));
    }
}
