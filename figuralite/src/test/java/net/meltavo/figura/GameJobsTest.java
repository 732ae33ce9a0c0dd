/*
 * Each test starts the whole game in its own temporary folder through Game.run, which writes the
 * given JSON config (or none), types the commands, quits and returns all printed text. Commands
 * place players by name and coordinates, set permissions, advance ticks and print a players line,
 * whose fields values reads back in printing order. Every assertion matches printed text, so
 * renaming a log message or a players field breaks these tests.
 */
package net.meltavo.figura;

import static net.meltavo.figura.Game.count;
import static net.meltavo.figura.Game.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the mod, started as the README starts it, in a working folder of its own. */
class GameJobsTest {
    /**
     * An updateInterval of 100 makes panic passes frequent (the screen shows it as 0.1s), and the
     * preset migration version keeps the one-time reset of BLOCKED players from running, as it
     * does on a fresh config at version 0.
     */
    static final String FAST_PASSES = "{\"updateInterval\": 100, \"permissionMigrationVersion\": 135}";
    /**
     * Panic off, so far players are never blocked and only the distance-based slowdown of ticks,
     * animation and render events is measured.
     */
    static final String PANIC_OFF = "{\"panicEnabled\": false, \"permissionMigrationVersion\": 135}";

    @Test
    void startInitialisesModClientKeyAndPool(@TempDir Path folder) throws Exception {
        String output = Game.run(folder, null);

        assertTrue(output.contains("[Figura Lite] Initialized! (v1.3.6)"), output);
        assertTrue(output.contains("[RSmooth] Thread pool ready."), output);
        assertTrue(output.contains("[FiguraLite] Initialized with Auto Panic GUI + Config"), output);
        assertTrue(output.contains("[keybinding] registered key.figura_lite.open_gui (key I"), output);
        assertTrue(output.contains("[RSmooth] Thread pool shut down."), output);
        String config = Files.readString(folder.resolve("config/figura-lite.json"));
        assertTrue(config.contains("\"panicDistance\": 20.0") && config.contains("\"permissionMigrationVersion\": 0"), config);
    }

    @Test
    void migrationResetsBlockedPlayersOnce(@TempDir Path folder) throws Exception {
        // perm makes Dave BLOCKED before the first tick; with the fresh config at version 0 the
        // migration then resets him to DEFAULT and reloads him once.
        String[] commands = {"join", "player Dave 5 0 0", "perm Dave BLOCKED", "tick", "players"};
        String first = Game.run(folder, null, commands);

        assertTrue(first.contains("migration reset 1 blocked player(s) to DEFAULT"), first);
        assertEquals(List.of("DEFAULT"), values(first, "Dave", "category"));
        assertEquals(List.of("1"), values(first, "Dave", "reloads"));
        // The second run reuses the folder and its saved config, so no migration text appears at
        // all.
        assertFalse(Game.run(folder, null, commands).contains("migration"));
    }

    @Test
    void autoPanicBlocksFarPlayersAndRestoresThemNear(@TempDir Path folder) throws Exception {
        // With the default distance of 20, Alice goes 5, 40, 10: blocked at 40, restored at 10
        // with one reload, while the block itself reloads nothing. Bob starts at 40 and, never
        // having been near, stays DEFAULT.
        String output = Game.run(folder, FAST_PASSES, "join", "player Alice 5 0 0", "player Bob 40 0 0", "tick 3", "players",
                "player Alice 40 0 0", "tick 3", "players", "player Alice 10 0 0", "tick 3", "players");

        assertEquals(List.of("DEFAULT", "BLOCKED", "DEFAULT"), values(output, "Alice", "category"));
        assertEquals(List.of("0", "0", "1"), values(output, "Alice", "reloads"));
        assertEquals(List.of("DEFAULT", "DEFAULT", "DEFAULT"), values(output, "Bob", "category"));
    }

    @Test
    void disconnectWorldChangeAndStopUndoBlocksWithoutReloads(@TempDir Path folder) throws Exception {
        String output = Game.run(folder, FAST_PASSES, "join", "player Alice 5 0 0", "tick 3", "player Alice 40 0 0", "tick 3",
                "disconnect", "join", "player Alice 40 0 0", "tick 3", "players", "join", "tick",
                "player Alice 40 0 0", "tick 3", "players");

        assertEquals(List.of("BLOCKED", "BLOCKED"), values(output, "Alice", "category"));
        // Alice is blocked three times and each undo saves her as DEFAULT: at disconnect, at the
        // second join without a disconnect, and at quit.
        assertEquals(3, count(output, "[Figura] saved permissions: Alice=DEFAULT"), output);
        assertFalse(output.contains("reloaded"), output);
        assertTrue(output.contains("[RSmooth] Thread pool shut down."), output);
        String alice = UUID.nameUUIDFromBytes("Alice".getBytes(StandardCharsets.UTF_8)).toString();
        assertTrue(Files.readString(folder.resolve("config/figura-lite.json")).contains(alice));
    }

    @Test
    void blockedAvatarsStopTickingAndRenderingUntilRestored(@TempDir Path folder) throws Exception {
        String output = Game.run(folder, FAST_PASSES, "join", "player Alice 5 0 0", "tick 3", "player Alice 40 0 0", "tick 3",
                "players", "tick 10", "players", "player Alice 5 0 0", "tick 4", "players");

        List<String> ticks = values(output, "Alice", "ticks");
        List<String> renders = values(output, "Alice", "renders");
        // The first two players lines bracket tick 10 while Alice is blocked, so equal counts show
        // nothing ran or rendered.
        assertEquals(ticks.get(0), ticks.get(1));
        assertEquals(renders.get(0), renders.get(1));
        assertTrue(Integer.parseInt(ticks.get(2)) > 0 && Integer.parseInt(renders.get(2)) > 0, output);
    }

    @Test
    void distantAvatarsTickAndAnimateLessAndRenderEventsAreCapped(@TempDir Path folder) throws Exception {
        // Timed from before the process starts, so seconds overstates the run and the cap below is
        // a loose bound.
        long start = System.nanoTime();
        String output = Game.run(folder, PANIC_OFF, "join", "player Near 10 0 0", "player Mid 40 0 0", "player Far 60 0 0",
                "player Far2 60 0 0", "tick 40", "players");

        // At 10 blocks every tick runs (40), at 40 every second (20), at 60 every fourth (10).
        assertEquals(List.of("40"), values(output, "Near", "ticks"));
        assertEquals(List.of("20"), values(output, "Mid", "ticks"));
        assertEquals(List.of("10"), values(output, "Far", "ticks"));
        // 3 frames a tick, but at most 24 render events a second, and one a frame for all avatars.
        double seconds = (System.nanoTime() - start) / 1e9;
        assertTrue(Integer.parseInt(values(output, "Near", "events").get(0)) <= 24 * seconds + 1, output);
        int events = Stream.of("Near", "Mid", "Far", "Far2").mapToInt(name -> Integer.parseInt(values(output, name, "events").get(0))).sum();
        // 40 ticks at 3 frames give 120 frames, and with one event a frame over all four avatars
        // the sum cannot pass 120.
        assertTrue(events <= 120, output);
        // The players share one model, which holds the previous player's pose, so each is set up on every frame.
        for (String name : List.of("Near", "Mid", "Far", "Far2")) {
            assertEquals(List.of("120"), values(output, name, "setupAnim"));
        }
    }

    @Test
    void aLoneDistantPlayerIsAnimatedLess(@TempDir Path folder) throws Exception {
        // tick 8 is 24 frames: 1 + 24/4 = 7 setups at 60 blocks, then 7 + 24/2 = 19 after moving
        // to 40.
        String output = Game.run(folder, PANIC_OFF, "join", "player Far 60 0 0", "tick 8", "players", "player Far 40 0 0", "tick 8",
                "players");

        // The first of 24 frames sets the model up, then every 4th frame beyond 48 blocks and every 2nd within.
        assertEquals(List.of("7", "19"), values(output, "Far", "setupAnim"));
    }

    @Test
    void renderWorkIsAppliedOnALaterFrame(@TempDir Path folder) throws Exception {
        // Sets SLF4J's simple logger to debug for RSmoothMixin so its Submitting and Applied lines
        // are printed.
        String output = Game.runWithJavaOptions(folder, PANIC_OFF, "-Dorg.slf4j.simpleLogger.log.RSmoothMixin=debug",
                "join", "player Alice 10 0 0", "tick 2", "leave Alice");

        Matcher submitted = Pattern.compile("Submitting calculation for entity (\\d+) \\(tick 1\\)").matcher(output);
        assertTrue(submitted.find(), output);
        int applied = output.indexOf("Applied fresh result for entity " + submitted.group(1) + " (tick 1)");
        // The tick 1 result must be applied after its submission yet before any (tick 2) text; a
        // missing Applied line gives -1 and fails the first comparison.
        assertTrue(submitted.end() < applied && applied < output.indexOf("(tick 2)"), output);
        assertTrue(output.contains("Cleaned up state for removed entity " + submitted.group(1)), output);
    }
}
