/*
 * Fabric mod entry point that prints a versioned startup message and then sets up the shared
 * RSmoothThreadPool.
 */
package net.meltavo.figura;

import net.fabricmc.api.ModInitializer;
import net.meltavo.figura.thread.RSmoothThreadPool;

public class FiguraLite implements ModInitializer {

    public static final String MOD_ID = "figuralite";
    public static final String MOD_NAME = "Figura Lite";
    /**
     * Printed in the startup message written by onInitialize.
     */
    public static final String VERSION = "1.3.6";

    @Override
    public void onInitialize() {
        System.out.println("[Figura Lite] Initialized! (v" + VERSION + ")");
        // Sets up the pool that the client's stopping handler later shuts down through
        // getInstance().
        RSmoothThreadPool.initialize();
    }
}
