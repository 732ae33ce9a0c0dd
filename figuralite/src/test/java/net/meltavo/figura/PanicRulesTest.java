/*
 * Checks the auto panic rules through the running game: the block distance and its restore margin,
 * ignored names matched in any case, blocks kept across leaving, and the encounter record that the
 * config keeps between runs.
 */
package net.meltavo.figura;

import static net.meltavo.figura.Game.values;
import static net.meltavo.figura.GameJobsTest.FAST_PASSES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules auto panic rests on, through the game started as the README starts it. */
class PanicRulesTest {

    @Test
    void blocksBeyondTheDistanceAndRestoresOnlyTwoBlocksInside(@TempDir Path folder) throws Exception {
        // With the default distance 20: at 20 DEFAULT, at 20.5 blocked, at 18 still blocked, at
        // 17.9 restored, so a block lifts only below 18.
        String output = Game.run(folder, FAST_PASSES, "join", "player Alice 5 0 0", "tick 3",
                "player Alice 20 0 0", "tick 3", "players", "player Alice 20.5 0 0", "tick 3", "players",
                "player Alice 18 0 0", "tick 3", "players", "player Alice 17.9 0 0", "tick 3", "players");

        assertEquals(List.of("DEFAULT", "BLOCKED", "BLOCKED", "DEFAULT"), values(output, "Alice", "category"));
    }

    @Test
    void ignoredNamesAreNeverBlockedWhateverTheirCase(@TempDir Path folder) throws Exception {
        // The list holds CAROL yet the player is Carol, so matching must ignore case.
        String output = Game.run(folder, "{\"updateInterval\": 100, \"permissionMigrationVersion\": 135, \"ignoredPlayers\": [\"CAROL\"]}",
                "join", "player Carol 5 0 0", "tick 3", "player Carol 40 0 0", "tick 3", "players");

        assertEquals(List.of("DEFAULT"), values(output, "Carol", "category"));
    }

    @Test
    void playerWhoLeftBlockedIsReloadedOnlyOnceBackInRange(@TempDir Path folder) throws Exception {
        // Bob leaves while blocked and returns at 40 still BLOCKED with no reload, then is
        // reloaded only once he comes to 5.
        String output = Game.run(folder, FAST_PASSES, "join", "player Bob 5 0 0", "tick 3", "player Bob 40 0 0", "tick 3",
                "leave Bob", "tick 3", "player Bob 40 0 0", "tick 3", "players", "player Bob 5 0 0", "tick 3", "players");

        assertEquals(List.of("BLOCKED", "DEFAULT"), values(output, "Bob", "category"));
        assertEquals("0", values(output, "Bob", "reloads").get(0));
        assertTrue(Integer.parseInt(values(output, "Bob", "reloads").get(1)) > 0, output);
    }

    @Test
    void encounterHistoryLastsAcrossRunsSoExistingBlocksAreAdopted(@TempDir Path folder) throws Exception {
        Game.run(folder, FAST_PASSES, "join", "player Dan 5 0 0", "tick 3");
        // The first run meets Dan at 5 and saves that; null here reuses that file, migration
        // version included, so the perm commands are not reset by a migration.
        String output = Game.run(folder, null, "join", "player Dan 40 0 0", "player Fred 40 0 0",
                "perm Dan BLOCKED", "perm Fred BLOCKED", "tick 3", "players", "player Dan 10 0 0", "tick 3", "players");

        // Dan, met in range in the first run, keeps his block until he comes near; Fred, never met
        // in range, is reset at once, and the reset is saved.
        assertEquals(List.of("BLOCKED", "DEFAULT"), values(output, "Dan", "category"));
        assertEquals(List.of("0", "1"), values(output, "Dan", "reloads"));
        assertEquals(List.of("DEFAULT", "DEFAULT"), values(output, "Fred", "category"));
        // (?s) lets .* cross lines, so Fred=DEFAULT may be anywhere on a saved permissions line.
        assertTrue(output.matches("(?s).*\\[Figura] saved permissions: [^\n]*Fred=DEFAULT.*"), output);
    }
}
