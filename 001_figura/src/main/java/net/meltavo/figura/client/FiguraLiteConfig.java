/*
 * Holds a single shared config instance that is read from a JSON file with Gson and written back
 * pretty-printed. load writes defaults when the file is missing and then reads it back. If reading
 * fails, it uses in-memory defaults instead, and save rounds values before writing.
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

    // Config values
    public boolean panicEnabled = true;
    public double panicDistance = 20.0;
    public int updateInterval = 1000;
    public List<String> ignoredPlayers = new ArrayList<>();

    // Display strings
    public final String version = "v1.2.0";
    public final String headerText = "Figura Lite";
    public final String descriptionText = "Advanced Avatar Management";
    public final String footerText = "  \u2022  by @SampleAuthor";

    private static FiguraLiteConfig INSTANCE;

    /**
     * Loads on first use; later calls return the same instance until load replaces it.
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
            }
            // An empty config file yields null from Gson
            if (INSTANCE == null) {
                INSTANCE = new FiguraLiteConfig();
            }
        } catch (Exception e) {
            System.err.println("[FiguraLite] Failed to load config, using defaults.");
            INSTANCE = new FiguraLiteConfig();
        }
    }

    /**
     * Requires INSTANCE to be set, so call it only after load or get.
     */
    public static void save() {
        // Round values nicely before saving
        INSTANCE.panicDistance = Math.round(INSTANCE.panicDistance * 10.0) / 10.0;
        // Integer division truncates to a multiple of 100 with a floor of 100, e.g. 1250 becomes
        // 1200 and 50 becomes 100.
        INSTANCE.updateInterval = Math.max(100, (INSTANCE.updateInterval / 100) * 100);

        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(INSTANCE, writer);
        } catch (Exception e) {
            System.err.println("[FiguraLite] Failed to save config: " + e.getMessage());
        }
    }

    private static void saveDefaults() {
        INSTANCE = new FiguraLiteConfig();
        save();
    }
}
