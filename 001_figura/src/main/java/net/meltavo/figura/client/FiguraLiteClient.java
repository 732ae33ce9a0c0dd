package net.meltavo.figura.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_634;

/**
 * Loads config before registering handlers, so later get() calls reuse the loaded instance.
 */
public class FiguraLiteClient implements ClientModInitializer {

    /**
     * Assigned before the tick handler is registered, so the handler never sees it null.
     */
    private static class_304 openGuiKey;

    @Override
    public void onInitializeClient() {

        // Load config first
        FiguraLiteConfig.load();

        System.out.println("[FiguraLite] Initialized with Auto Panic GUI + Config");

        // Register keybind (press 'I' key)
        openGuiKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.figura_lite.open_gui",
                73, // default key: I
                "Figura Lite"
        ));

        // Tick event: check panic and open GUI
        ClientTickEvents.END_CLIENT_TICK.register((class_310 client) -> {
            // Update panic manager
            FiguraPanicManager.update();

            // Open GUI on keybind press
            if (openGuiKey.method_1436()) {
                // A new screen is built on every press, so screen state is not kept between
                // openings.
                client.method_1507(new FiguraLiteScreen());
            }
        });

        // Reset panic on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register((class_634 handler, class_310 client) -> {
            FiguraPanicManager.onDisconnect();
        });
    }
}
