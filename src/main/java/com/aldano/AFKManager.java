package com.aldano;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks each player's last activity and runs a repeating scan that sends one warning and then
 * fires the configured command once per inactivity cycle.
 */
public class AFKManager {

    private final AldaNo plugin;

    /**
     * Tracks last activity time (epoch millis) for each player.
     */
    private final Map<UUID, Long> lastActivity = new HashMap<>();

    /**
     * Players who have already received the AFK-warning this cycle.
     */
    private final Set<UUID> warnedPlayers = new HashSet<>();

    /**
     * Players for whom the AFK command has already been fired this cycle.
     */
    private final Set<UUID> afkCommandFired = new HashSet<>();

    private BukkitTask checkTask;

    // ── Cached config values ──────────────────────────────────────────

    private long afkTimeMillis;
    private String afkCommand;
    private String warnMessage;
    private long warnBeforeMillis;
    private boolean broadcastAfk;
    private String broadcastMessage;
    private boolean resetOnChat;
    private boolean resetOnLook;
    private int checkIntervalTicks;

    // ──────────────────────────────────────────────────────────────────

    public AFKManager(AldaNo plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    public void loadConfig() {
        // Config is in seconds and stored in millis, so the default 300 becomes 300000.
        afkTimeMillis = plugin.getConfig().getLong("afk-time", 300) * 1000L;
        afkCommand = plugin.getConfig().getString("afk-command", "kick {playername} You are AFK.");
        warnMessage = plugin.getConfig().getString("afk-warn-message", "");
        warnBeforeMillis = plugin.getConfig().getLong("warn-before-seconds", 30) * 1000L;
        broadcastAfk = plugin.getConfig().getBoolean("broadcast-afk", true);
        broadcastMessage = plugin.getConfig().getString("broadcast-message", "&7{playername} is now AFK.");
        resetOnChat = plugin.getConfig().getBoolean("reset-on-chat", true);
        resetOnLook = plugin.getConfig().getBoolean("reset-on-look", false);
        int checkIntervalSeconds = plugin.getConfig().getInt("check-interval", 5);
        // Values below 1 are raised to 1 second. At 20 ticks per second, the default 5 gives 100
        // ticks.
        checkIntervalTicks = Math.max(1, checkIntervalSeconds) * 20;
    }

    /**
     * Reloads config values and restarts the check task with the new interval.
     */
    public void reload() {
        // The config must be loaded before the task restarts so the new interval is used. The task
        // is stopped first because startCheckTask overwrites checkTask, which would leave the old
        // timer running alongside the new one.
        loadConfig();
        stopCheckTask();
        startCheckTask();
        plugin.getLogger().info("Config reloaded. AFK time: " + (afkTimeMillis / 1000) + "s");
    }

    public void recordActivity(Player player) {
        UUID id = player.getUniqueId();
        lastActivity.put(id, System.currentTimeMillis());
        // Reset per-cycle trackers so the cycle starts fresh
        warnedPlayers.remove(id);
        afkCommandFired.remove(id);
    }

    public void registerPlayer(Player player) {
        lastActivity.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * All three collections are cleared, so a rejoin starts a fresh cycle and departed players do
     * not accumulate.
     */
    public void unregisterPlayer(Player player) {
        UUID id = player.getUniqueId();
        lastActivity.remove(id);
        warnedPlayers.remove(id);
        afkCommandFired.remove(id);
    }

    /**
     * Returns how many seconds the player has been inactive.
     * Returns -1 if the player is not tracked.
     */
    public long getSecondsAFK(Player player) {
        Long last = lastActivity.get(player.getUniqueId());
        if (last == null) return -1;
        // Integer division truncates, so 1999 ms reports 1 second.
        return (System.currentTimeMillis() - last) / 1000L;
    }

    public void startCheckTask() {
        // The first run comes after one full interval. runTaskTimer runs on the main thread, so
        // player API calls are allowed here.
        checkTask = Bukkit.getScheduler().runTaskTimer(
                plugin,
                this::checkAllPlayers,
                checkIntervalTicks,
                checkIntervalTicks
        );
    }

    public void stopCheckTask() {
        if (checkTask != null && !checkTask.isCancelled()) {
            checkTask.cancel();
        }
    }

    public void shutdown() {
        stopCheckTask();
    }

    // ──────────────────────────────────────────────────────────────────

    /**
     * Called once per check interval.
     * Scans all online players and fires warnings / AFK commands as needed.
     */
    private void checkAllPlayers() {
        long now = System.currentTimeMillis();

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Permission exemption
            if (player.hasPermission("afk.exempt")) continue;

            UUID id = player.getUniqueId();
            Long last = lastActivity.get(id);

            // Untracked player – start tracking them now
            if (last == null) {
                // The first scan to see a player counts as activity at that moment, so nothing
                // fires on this pass.
                lastActivity.put(id, now);
                continue;
            }

            // With afk-time 300 and warn-before 30, the warning window is 270000 to 299999 ms. If
            // no scan lands inside that window, no warning is sent this cycle.
            long inactiveMs = now - last;

            // ── Warning ──────────────────────────────────────────────
            if (!warnedPlayers.contains(id)
                    && warnBeforeMillis > 0
                    && !warnMessage.isEmpty()) {
                // Trigger warning when (afkTime – warnBefore) ≤ inactiveMs < afkTime
                if (inactiveMs >= (afkTimeMillis - warnBeforeMillis) && inactiveMs < afkTimeMillis) {
                    // The player is marked before sending, so only one warning goes out per cycle.
                    warnedPlayers.add(id);
                    player.sendMessage(colorize(warnMessage));
                }
            }

            // ── AFK threshold reached ────────────────────────────────
            if (!afkCommandFired.contains(id) && inactiveMs >= afkTimeMillis) {
                // The player is marked first, so the command fires once until recordActivity
                // clears the mark.
                afkCommandFired.add(id);
                triggerAfk(player);
            }
        }
    }

    private void triggerAfk(Player player) {
        String playerName = player.getName();

        // Broadcast to all players
        if (broadcastAfk && !broadcastMessage.isEmpty()) {
            Bukkit.broadcastMessage(colorize(broadcastMessage.replace("{playername}", playerName)));
        }

        // Execute the AFK command on the main thread via console
        String cmd = afkCommand.replace("{playername}", playerName);
        plugin.getLogger().info("Running AFK command for " + playerName + ": " + cmd);
        // runTask defers the dispatch to a later tick, so the command runs after this scan has
        // finished iterating the online players.
        Bukkit.getScheduler().runTask(plugin, () ->
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd)
        );
    }

    // ──────────────────────────────────────────────────────────────────

    /** Translates '&' colour codes into Bukkit §-codes. */
    private String colorize(String text) {
        // Every '&' is replaced, not only those followed by a code character.
        return text.replace("&", "§");
    }

    // ── Getters ──────────────────────────────────────────────────────

    public long getAfkTimeSeconds() { return afkTimeMillis / 1000; }

    public String getAfkCommand() { return afkCommand; }

    /** Whether chatting should reset the AFK timer. */
    public boolean isResetOnChat() { return resetOnChat; }

    /** Whether looking around (head rotation) should reset the AFK timer. */
    public boolean isResetOnLook() { return resetOnLook; }
}
