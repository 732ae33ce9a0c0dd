/*
 * Tests FiguraLiteConfig inside the test JVM: load reads or creates config/figura-lite.json
 * relative to the working folder, get returns the loaded values, and save rounds, clamps and
 * writes them back, returning false when writing fails.
 */
package net.meltavo.figura.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs in the test working folder (target/test-work); each test starts from an empty config folder. */
class FiguraLiteConfigTest {
    private static final File FOLDER = new File("config");
    private static final File FILE = new File(FOLDER, "figura-lite.json");

    @BeforeEach
    void emptyConfigFolder() {
        // Deleting the file makes load start from nothing; the folder is recreated because
        // failedSaveReturnsFalse deletes it.
        FILE.delete();
        FOLDER.mkdirs();
    }

    @Test
    void missingFileIsWrittenWithDefaults() throws Exception {
        FiguraLiteConfig.load();

        String json = Files.readString(FILE.toPath());
        assertTrue(json.contains("\"panicDistance\": 20.0") && json.contains("\"updateInterval\": 1000"), json);
        assertTrue(FiguraLiteConfig.get().panicEnabled);
    }

    @Test
    void saveRoundsDistanceAndIntervalAndWritesThem() throws Exception {
        FiguraLiteConfig.load();
        FiguraLiteConfig config = FiguraLiteConfig.get();
        config.panicDistance = 21.55555;
        config.updateInterval = 1250;

        assertTrue(FiguraLiteConfig.save());
        // 21.55555 is kept to one decimal, 21.6; 1250 becomes 1200, a multiple of 100.
        assertEquals(21.6, config.panicDistance);
        assertEquals(1200, config.updateInterval);
        FiguraLiteConfig.load();
        assertEquals(1200, FiguraLiteConfig.get().updateInterval);

        FiguraLiteConfig.get().updateInterval = -300;
        FiguraLiteConfig.save();
        // A negative interval is raised to 100.
        assertEquals(100, FiguraLiteConfig.get().updateInterval);
    }

    @Test
    void emptyBrokenOrNullListFilesLoadAsDefaults() throws Exception {
        Files.writeString(FILE.toPath(), "");
        FiguraLiteConfig.load();
        assertEquals(20.0, FiguraLiteConfig.get().panicDistance);

        // null lists load as empty lists while the other given fields are kept.
        Files.writeString(FILE.toPath(), "{\"panicDistance\": 30, \"ignoredPlayers\": null, \"encounteredPlayers\": null}");
        FiguraLiteConfig.load();
        assertEquals(30.0, FiguraLiteConfig.get().panicDistance);
        assertTrue(FiguraLiteConfig.get().ignoredPlayers.isEmpty() && FiguraLiteConfig.get().encounteredPlayers.isEmpty());

        // Broken JSON falls back to all defaults, not to the 30 loaded before.
        Files.writeString(FILE.toPath(), "{\"panicDistance\": [");
        FiguraLiteConfig.load();
        assertEquals(20.0, FiguraLiteConfig.get().panicDistance);
    }

    @Test
    void failedSaveReturnsFalse() {
        FiguraLiteConfig.load();
        FILE.delete();
        // With the folder gone the write fails, and save must return false rather than throw.
        FOLDER.delete();

        assertFalse(FiguraLiteConfig.save());
    }
}
