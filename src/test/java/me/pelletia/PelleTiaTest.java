/*
 * Runs the plug-in inside standin.Server from console lines and checks the log text and what each
 * client would draw. start deletes config.yml, writes the given YAML if any and builds a fresh
 * server, so each test calls it first; play returns only its own lines' output, and draws asks the
 * viewer's client whether the target's nametag shows.
 */
package me.pelletia;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;

import org.junit.Test;

import standin.Server;

public class PelleTiaTest {

    private static final String ALICE = "join Alice world 0 64 0";
    private static final String BOB = "join Bob world 10 64 0";

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final File config = new File("plugins/PelleTia/config.yml");
    private Server server;

    // Starts the plug-in with this config.yml, or for null the default one, and returns its log.
    private String start(String yaml) throws Exception {
        out.reset();
        config.delete();
        if (yaml != null) {
            config.getParentFile().mkdirs();
            Files.write(config.toPath(), yaml.getBytes());
        }
        // Loads plugin.yml and classes from target/classes; the new server replaces the static
        // Bukkit and ProtocolLibrary hooks, so only it is driven afterwards.
        server = new Server(new File("target/classes"), new PrintStream(out, true));
        return out.toString();
    }

    private String play(String... lines) {
        out.reset();
        for (String line : lines) {
            server.line(line);
        }
        return out.toString();
    }

    private boolean draws(String viewer, String target) {
        return server.player(viewer).draws(target);
    }

    @Test
    public void startSavesTheConfigAndFallsBackFromBadValues() throws Exception {
        assertTrue(start(null).contains("LOS radius: 120.0 blocks") && config.exists());
        // Zero radius and negative interval are replaced, as the asserts show, by 120.0 blocks and
        // 5 ticks.
        String log = start("los-radius: 0\ncheck-interval: -1\n");
        assertTrue(log.contains("Using 120.0.") && log.contains("LOS radius: 120.0 blocks"));
        assertTrue(log.contains("Using 5 ticks.") && log.contains("LOS check interval: 5 ticks"));
    }

    @Test
    public void aBlockHidesTheNametagAndStopRemovesEveryTeam() throws Exception {
        start(null);
        assertTrue(play(ALICE, BOB, "tick 20").contains("mode 0 nametag always members [Bob]"));
        // The block lies on Alice's eye line to Bob: the ray takes 100 steps over 10 blocks, and
        // step 50 is at x 5, y floor(65.62) = 65, z 0.
        assertTrue(play("block world 5 65 0", "tick 5").contains("mode 2 nametag never"));
        assertFalse(draws("Alice", "Bob") || draws("Bob", "Alice"));
        // Nothing changed, so 20 more ticks send no packets.
        assertEquals("", play("tick 20"));
        play("stop");
        // A removal packet sets the team's visibility to null, so draws is true again.
        assertTrue(draws("Alice", "Bob") && draws("Bob", "Alice"));
    }

    @Test
    public void rangeAndWorldHideOrKeepTheLastState() throws Exception {
        start("los-radius: 20\n");
        // Bob moves 30 blocks away, past the radius of 20, and Carol is in another world.
        play(ALICE, BOB, "join Carol world_nether 0 64 0", "tick 20", "move Bob world 30 64 0", "tick 5");
        assertFalse(draws("Alice", "Bob") || draws("Alice", "Carol"));
        start("los-radius: 20\nhide-out-of-range: false\nlos-enabled: false\n");
        play(ALICE, BOB, "block world 5 65 0", "tick 20");
        assertTrue(draws("Alice", "Bob"));
        // With hide-out-of-range off, leaving range or the world sends nothing and the last state
        // stays.
        assertEquals("", play("move Bob world 30 64 0", "tick 5", "move Bob world_nether 0 64 0", "tick 5"));
    }

    @Test
    public void aPlayerWhoRejoinsGetsFreshTeams() throws Exception {
        start(null);
        play(ALICE, BOB, "tick 20", "quit Bob");
        // The rejoined client starts with no teams, so it must get a create packet (mode 0).
        assertTrue(play(BOB, "tick 5").contains("[Bob's client] lost_10920508d5d mode 0 nametag always members [Alice]"));
    }

    @Test
    public void lostFlipsEachDebugLogAndElseGivesTheUsage() throws Exception {
        start(null);
        assertEquals("Usage: /lost <los|scoreboard>\nUsage: /lost <los|scoreboard>\n", play("lost", "lost bogus"));
        play("lost los", "lost scoreboard", ALICE, BOB, "join Carol world_nether 0 64 0");
        String log = play("tick 20");
        assertTrue(log.contains("[LOS] Alice -> Bob = VISIBLE | distance=10.00") && log.contains("[SCOREBOARD] CREATE | viewer=Alice"));
        // A target in another world is still hidden with LOS debug on.
        assertTrue(log.contains("[LOS] Carol -> Alice = HIDDEN | distance=none"));
        assertFalse(draws("Alice", "Carol") || draws("Carol", "Alice"));
        assertEquals("LOS debug: off\nScoreboard debug: off\n", play("lost los", "lost scoreboard"));
        log = play("block world 5 65 0", "tick 5");
        assertTrue(log.contains("mode 2") && !log.contains("[LOS]") && !log.contains("[SCOREBOARD]"));
    }
}
