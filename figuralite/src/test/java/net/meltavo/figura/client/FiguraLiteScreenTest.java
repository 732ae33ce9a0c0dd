/*
 * Opens the settings screen in the running game and checks what it draws: screens splits the
 * output into one text per screen command, and at finds where a string was drawn as a line of its
 * own. Clicks and scrolls go to fixed coordinates, so moving a widget breaks these tests. Config
 * effects are read back from the folder's figura-lite.json after the run.
 */
package net.meltavo.figura.client;

import static net.meltavo.figura.Game.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.meltavo.figura.Game;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings screen, opened with I in the game started as the README starts it. */
class FiguraLiteScreenTest {
    private static final String FAST_PASSES = "{\"updateInterval\": 100, \"permissionMigrationVersion\": 135}";

    /** The texts of each `screen` command, in order; each drawing starts with the title line. */
    private static List<String> screens(String output) {
        // The title's x is matched as any number, so the split still works when the width moves
        // it; subList drops the output before the first drawing.
        List<String> parts = Arrays.asList(output.split("\\[text] \\d+ 14 FIGURA LITE v1.2.0"));
        return parts.subList(1, parts.size());
    }

    /** The x and y at which a text was drawn, or null. */
    private static int[] at(String screen, String text) {
        // (?m) makes ^ and $ match at each line, so the text must fill the line and Al does not
        // match inside Alice; quote keeps names literal; only the first match counts.
        Matcher matcher = Pattern.compile("(?m)^\\[text] (\\d+) (\\d+) " + Pattern.quote(text) + "$").matcher(screen);
        return matcher.find() ? new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))} : null;
    }

    private static String config(Path folder) throws Exception {
        return Files.readString(folder.resolve("config/figura-lite.json"));
    }

    @Test
    void settingsTabTogglesSavesAndShowsPlayersInBothLayouts(@TempDir Path folder) throws Exception {
        // Alice, blocked at 40, is listed; size 800 400 gives the wide layout; the two clicks at x
        // 145 move the sliders, 50 380 is Save, 100 70 the panic toggle and 200 380 Close.
        String output = Game.run(folder, FAST_PASSES, "join", "player Bob 5 0 0", "player Alice 5 0 0", "tick 3",
                "player Alice 40 0 0", "tick 3", "key I", "tick", "screen narrow.png", "size 800 400", "screen wide.png",
                "click 145 100", "click 145 125", "click 50 380", "click 100 70", "screen off.png", "players",
                "click 200 380", "screen closed.png");

        List<String> screens = screens(output);
        String narrow = screens.get(0);
        for (String text : List.of("Settings", "Ignore list", "Auto Panic: ON", "Distance: 20 blocks", "Update: 0.1s",
                "Search players...", "Players", "+ Ignore", "Save", "Close")) {
            assertTrue(at(narrow, text) != null, text + " in " + narrow);
        }
        // In the narrow layout the player list is drawn below the settings.
        assertTrue(at(narrow, "Alice")[1] > at(narrow, "Update: 0.1s")[1], narrow);
        String wide = screens.get(1);
        assertTrue(at(wide, "Alice")[1] < at(wide, "Bob")[1], wide);
        // In the wide layout the players form a second column more than 250 pixels right of
        // Status, with an explanation added.
        assertTrue(at(wide, "Alice")[0] > at(wide, "Status")[0] + 250 && at(wide, "How it works") != null, wide);

        // Sliders and Save first, then the toggle, which saves the config by itself.
        assertTrue(at(screens.get(2), "Auto Panic: OFF") != null, output);
        // Turning panic off restores the blocked Alice with one reload.
        assertEquals(List.of("DEFAULT"), values(output, "Alice", "category"));
        assertEquals(List.of("1"), values(output, "Alice", "reloads"));
        assertTrue(output.contains("[toast] Settings saved: Figura Lite settings were updated.") && output.contains("[sound] "), output);
        String config = config(folder);
        assertTrue(config.contains("\"panicEnabled\": false") && config.contains("\"panicDistance\": 50.5")
                && config.contains("\"updateInterval\": 5200"), config);
        assertTrue(output.contains("[screen] no screen is open"), output);
    }

    @Test
    void ignoreListTabAddsSortsCountsAndRemovesNames(@TempDir Path folder) throws Exception {
        // 200 40 opens the Ignore list tab, 20 60 focuses the name field and 350 60 adds; 400 110
        // is Remove on the first row, which holds Amy.
        String output = Game.run(folder, FAST_PASSES, "key I", "tick", "click 200 40", "screen empty.png",
                "click 20 60", "type bob", "click 350 60", "click 20 60", "type Amy", "click 350 60", "screen added.png",
                "click 400 110", "screen removed.png");

        List<String> screens = screens(output);
        assertTrue(at(screens.get(0), "No ignored players") != null && at(screens.get(0), "Player name...") != null, output);
        String added = screens.get(1);
        assertTrue(at(added, "Amy")[1] < at(added, "bob")[1] && at(added, "2") != null && at(added, "Remove") != null, added);
        assertTrue(at(screens.get(2), "Amy") == null && at(screens.get(2), "1") != null, output);
        // Matches the exact pretty-printed JSON, two-space indent included.
        assertTrue(config(folder).contains("\"ignoredPlayers\": [\n    \"bob\"\n  ]"), config(folder));
    }

    @Test
    void searchKeepsMatchingNamesInAnyCase(@TempDir Path folder) throws Exception {
        // The first screen is drawn before any player exists; AL matches Alice and alfred but not
        // Bob, and the appended zz leaves ALzz matching nobody.
        String output = Game.run(folder, FAST_PASSES, "join", "key I", "tick", "screen none.png",
                "player Alice 5 0 0", "player alfred 5 0 0", "player Bob 5 0 0", "tick 3",
                "click 20 140", "type AL", "tick", "screen al.png", "type zz", "tick", "screen alzz.png");

        List<String> screens = screens(output);
        assertTrue(at(screens.get(0), "No players available") != null, output);
        assertTrue(at(screens.get(1), "alfred") != null && at(screens.get(1), "Bob") == null, output);
        assertTrue(at(screens.get(2), "No matching players") != null, output);
    }

    @Test
    void ignoreToggleAtTheRowEndAddsThenRemovesTheName(@TempDir Path folder) throws Exception {
        // 400 190 is the ignore toggle at the end of Alice's row; the second run passes null, so
        // it starts from the saved list and the same click removes her.
        String output = Game.run(folder, FAST_PASSES, "join", "player Alice 5 0 0", "tick 3", "key I", "tick",
                "click 100 190", "tick", "screen name.png", "click 400 190", "tick", "screen on.png");
        String ignored = Files.readString(folder.resolve("config/figura-lite.json"));
        // Appending the second run's output keeps screens in order, so index 2 is that run's
        // screen.
        output += Game.run(folder, null, "join", "player Alice 5 0 0", "tick 3", "key I", "tick",
                "click 400 190", "tick", "screen off.png");

        List<String> screens = screens(output);
        assertTrue(at(screens.get(0), "+ Ignore") != null, output);
        assertTrue(at(screens.get(1), "\u2713 Ignored") != null && ignored.contains("\"Alice\""), output);
        assertTrue(at(screens.get(2), "+ Ignore") != null && config(folder).contains("\"ignoredPlayers\": []"), output);
    }

    @Test
    void addRefusesBlankNamesAndNamesListedInAnotherCase(@TempDir Path folder) throws Exception {
        Game.run(folder, FAST_PASSES, "key I", "tick", "click 200 40", "click 20 60", "type bob", "click 350 60",
                "click 20 60", "type    ", "click 350 60", "click 20 60", "type BOB", "click 350 60");

        // The blank name and BOB, already listed as bob, are both refused.
        assertTrue(config(folder).contains("\"ignoredPlayers\": [\n    \"bob\"\n  ]"), config(folder));
    }

    @Test
    void wheelMovesThreeRowsAndStopsAtTheLast(@TempDir Path folder) throws Exception {
        // The asserts imply two rows fit at 427 by 300: each wheel step of -1 moves three rows, so
        // the offset goes 0, 3, then 6 clamped to 5 (P6 and P7), then back up to 2 (P3 first).
        String output = Game.run(folder, FAST_PASSES, "join", "player P1 5 0 0", "player P2 5 0 0", "player P3 5 0 0",
                "player P4 5 0 0", "player P5 5 0 0", "player P6 5 0 0", "player P7 5 0 0", "tick 3", "key I", "tick",
                "size 427 300", "scroll 100 200 -1", "screen three.png", "scroll 100 200 -1", "screen last.png",
                "scroll 100 200 1", "screen back.png");

        List<String> screens = screens(output);
        assertTrue(at(screens.get(0), "P4") != null && at(screens.get(0), "P3") == null, output);
        assertTrue(at(screens.get(1), "P6") != null && at(screens.get(1), "P7") != null && at(screens.get(1), "P5") == null, output);
        assertTrue(at(screens.get(2), "P3") != null && at(screens.get(2), "P2") == null, output);
    }
}
