/*
 * Prints a one-line startup message with the version string when the common mod initializer runs.
 */
package net.meltavo.figura;

import net.fabricmc.api.ModInitializer;

public class FiguraLite implements ModInitializer {
    public static final String MOD_ID = "figuralite";
    public static final String MOD_NAME = "Figura Lite";
    public static final String VERSION = "1.0.0";

    @Override
    public void onInitialize() {
        System.out.println("[Figura Lite] Initialized! (v" + VERSION + ")");
    }
}
