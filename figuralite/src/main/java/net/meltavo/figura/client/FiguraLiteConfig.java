/*
 * Keeps one shared settings instance, stored as pretty-printed JSON in config/figura-lite.json
 * through Gson. load() writes defaults when the file is missing and then reads it back; any
 * exception falls back to a fresh default instance. save() normalizes two numeric fields before
 * writing. The transient version field is never written or read.
 */
package net.meltavo.figura.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class FiguraLiteConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CONFIG_FILE = new File("config/figura-lite.json");

    public boolean panicEnabled = true;
    public double panicDistance = 20.0;
    public int updateInterval = 1000;
    public List<String> ignoredPlayers = new ArrayList<>();
    public int permissionMigrationVersion = 0;
    public List<String> encounteredPlayers = new ArrayList<>();

    public final transient String version = "v1.3.5";
    public final String headerText = "Figura Lite";
    public final String descriptionText = "Advanced Avatar Management";
    public final String footerText = "  •  by @ExampleDev";

    private static FiguraLiteConfig INSTANCE;

    /**
     * Loads on the first call; later calls return the same instance until load() replaces it.
     */
    public static FiguraLiteConfig get() {
        if (INSTANCE == null) load();
        return INSTANCE;
    }

    public static void load() {
        try {
            if (!CONFIG_FILE.exists()) {
                saveDefaults();
            }
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                INSTANCE = GSON.fromJson(reader, FiguraLiteConfig.class);
                // Gson returns null for an empty file, and a JSON null list leaves its field null,
                // so both cases get defaults.
                if (INSTANCE == null) INSTANCE = new FiguraLiteConfig();
                if (INSTANCE.ignoredPlayers == null) INSTANCE.ignoredPlayers = new ArrayList<>();
                if (INSTANCE.encounteredPlayers == null) INSTANCE.encounteredPlayers = new ArrayList<>();
            }
        } catch (Exception e) {
            System.err.println("[FiguraLite] Failed to load config, using defaults.");
            INSTANCE = new FiguraLiteConfig();
        }
    }

    public static boolean save() {
        // Normalizes the shared instance in place, e.g. panicDistance 21.56 becomes 21.6,
        // updateInterval 1250 becomes 1200, and 50 or -300 becomes 100.
        if (INSTANCE == null) INSTANCE = new FiguraLiteConfig();

        // ป้องกันตัวเลขยาว (เช่น 21.555555 -> 21.6)
        INSTANCE.panicDistance = Math.round(INSTANCE.panicDistance * 10.0) / 10.0;

        // ป้องกัน update interval ไม่ใช่ค่า ms ปกติหรือติดลบ
        INSTANCE.updateInterval = Math.max(100, (INSTANCE.updateInterval / 100) * 100);

        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(INSTANCE, writer);
            return true;
        } catch (Exception e) {
            System.err.println("[FiguraLite] Failed to save config: " + e.getMessage());
            return false;
        }
    }

    /**
     * INSTANCE is set before save() so that the file holds default values for load() to read back.
     */
    private static void saveDefaults() {
        INSTANCE = new FiguraLiteConfig();
        save();
    }
}
