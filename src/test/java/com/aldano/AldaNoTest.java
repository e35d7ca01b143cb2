/*
 * Runs the plug-in end to end inside the stub server and checks what it prints. Each test may
 * write config.yml into a fresh temporary folder and then starts a new server on it, so config
 * must come before start for settings to apply when the plug-in is enabled. run feeds console
 * lines, then advances the scheduler while real time passes, and returns only the output printed
 * since the last call. A line such as "Alice /afk" runs the command as that player; any other line
 * runs as the console, which holds every permission.
 */
package com.aldano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the stand-in server as its console would, and reads what it prints.
 */
class AldaNoTest {

    /**
     * JUnit makes a new folder for each test, so each test begins with no config.yml, and start
     * copies in the defaults.
     */
    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private void config(String... lines) throws Exception {
        Path file = folder.toPath().resolve("plugins/AldaNo/config.yml");
        Files.createDirectories(file.getParent());
        Files.write(file, List.of(lines));
    }

    private String start() throws Exception {
        // CommandSender messages and the plug-in logger both print to System.out, so both land in
        // out.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        // A new Server replaces Bukkit.server, so after a second start the tasks of the first
        // server are no longer ticked.
        server = new Server(folder);
        return run(0);
    }

    /** Runs the console lines, then lets the server tick for that many seconds; returns what it printed. */
    private String run(double seconds, String... lines) throws Exception {
        for (String line : lines) server.run(line);
        // Each 50 ms sleep is paired with one tick, so run(1.5) makes 30 ticks over about 1.5 s of
        // real time.
        for (int i = 0; i < seconds * 20; i++) {
            Thread.sleep(50);
            Bukkit.getScheduler().tick();
        }
        String printed = out.toString("UTF-8");
        out.reset();
        return printed;
    }

    /**
     * The limit of -1 keeps trailing empty pieces, so "xAyA" split on "A" gives 3 pieces and a
     * count of 2.
     */
    private static int count(String text, String part) { return text.split(Pattern.quote(part), -1).length - 1; }

    @Test
    void enableWritesTheConfigOnceAndDisableStopsTheCheck() throws Exception {
        assertTrue(start().contains("AFK Plugin enabled!\n[AldaNo] AFK time: 300s | Command: kick {playername} You are AFK."));
        assertTrue(Files.readString(folder.toPath().resolve("plugins/AldaNo/config.yml")).contains("afk-warn-message:"));
        config("afk-time: 1", "check-interval: 1");
        assertTrue(start().contains("AFK time: 1s"));
        // The lines run before any tick, so stop disables the plug-in before the 1-second check
        // can kick Alice.
        String printed = run(1.5, "join Alice", "stop");
        assertTrue(printed.contains("AFK Plugin disabled."));
        assertFalse(printed.contains("AFK."));
    }

    @Test
    void afkAnswersPlayersWithTheirInactivity() throws Exception {
        start();
        assertEquals("[Alice] §eYou have been inactive for §f0§e second(s). AFK threshold: §f300§e second(s).\n"
                + "[Bob] §cYou don't have permission to do that.\n§cOnly players can use /afk.\n",
                run(0, "join Alice afk.use", "join Bob", "Alice /afk", "Bob /afk", "afk"));
    }

    @Test
    void reloadAppliesTheConfigAndNeedsPermission() throws Exception {
        start();
        config("afk-time: 1", "check-interval: 1");
        // Both commands are refused, so the one-second settings stay unloaded and nobody is
        // kicked.
        String printed = run(1.5, "join Alice afk.use", "join Bob afk.reload", "Alice /afkreload", "Bob /afk reload");
        assertEquals(2, count(printed, "You don't have permission to do that."));
        assertFalse(printed.contains("AFK."));
        // Both reload forms work from the console, and Alice, idle since she joined, is kicked
        // once within 1.5 s.
        printed = run(1.5, "afkreload", "afk reload");
        assertEquals(2, count(printed, "§aAFK config reloaded!"));
        assertEquals(1, count(printed, "Alice was kicked: You are AFK."));
    }

    @Test
    void walkingResetsTheTimerAndChatOrLookingOnlyAsConfigured() throws Exception {
        start();
        run(1.1, "join Alice afk.use");
        // By default, looking does not reset the timer, so /afk still shows 1. The chat reset is
        // queued to the next tick, which run(0.1) provides.
        assertTrue(run(0.1, "look Alice", "Alice /afk", "chat Alice hi").contains("§f1§e"));
        // The command runs before the ticks, so the timer shows 0, only about 0.1 s after the chat
        // reset.
        assertTrue(run(1.1, "Alice /afk").contains("§f0§e"));
        assertTrue(run(0, "move Alice", "Alice /afk").contains("§f0§e"));
        config("reset-on-chat: false", "reset-on-look: true");
        run(1.1, "afkreload");
        run(0.1, "chat Alice hi");
        // Chat no longer resets the timer, so the first /afk shows 1; looking now resets it, so
        // the second shows 0.
        assertTrue(run(0, "Alice /afk", "look Alice", "Alice /afk").matches("(?s).*§f1§e.*§f0§e.*"));
    }

    @Test
    void idlePlayerIsWarnedThenMarkedAfkOnceEachCycle() throws Exception {
        config("afk-time: 2", "warn-before-seconds: 1", "check-interval: 1", "afk-warn-message: '&eSoon'",
                "afk-command: tell {playername} go");
        start();
        // tell is unknown to the stub server, so its Unknown command line proves the AFK command
        // was dispatched exactly once. Bob holds afk.exempt and is neither warned nor given the
        // command.
        String printed = run(3.1, "join Alice", "join Bob afk.exempt");
        assertEquals(1, count(printed, "[Alice] §eSoon"));
        assertEquals(1, count(printed, "[Bob] §7Alice is now AFK."));
        assertEquals(1, count(printed, "Unknown command: tell Alice go"));
        assertFalse(printed.contains("[Bob] §eSoon") || printed.contains("tell Bob"));
        // Moving restarts the cycle, so within 3.1 s Alice gets one more warning and one more
        // command.
        printed = run(3.1, "move Alice");
        assertEquals(1, count(printed, "[Alice] §eSoon"));
        assertEquals(1, count(printed, "Unknown command: tell Alice go"));
    }

    @Test
    void noWarningWithoutAMessageAndNoBroadcastWhenOff() throws Exception {
        // The config file is written before start, so the defaults are not copied and the file has
        // no afk-warn-message. Alice is the only player, so without "[Alice]" in the output there
        // was neither a warning nor a broadcast.
        config("afk-time: 2", "warn-before-seconds: 1", "check-interval: 1", "broadcast-afk: false");
        start();
        String printed = run(2.2, "join Alice");
        assertFalse(printed.contains("[Alice]"));
        assertTrue(printed.contains("Alice was kicked: You are AFK."));
    }
}
