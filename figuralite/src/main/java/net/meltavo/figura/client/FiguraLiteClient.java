package net.meltavo.figura.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.meltavo.figura.thread.RSmoothThreadPool;
import net.minecraft.class_304;
import org.lwjgl.glfw.GLFW;

public class FiguraLiteClient implements ClientModInitializer {

    private static class_304 openGuiKey;

    @Override
    public void onInitializeClient() {
        // Loading first means INSTANCE is already set before any tick handler can run.
        FiguraLiteConfig.load();
        System.out.println("[FiguraLite] Initialized with Auto Panic GUI + Config");

        openGuiKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.figura_lite.open_gui",
                GLFW.GLFW_KEY_I,
                "Figura Lite"
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            FiguraPanicManager.update();

            if (openGuiKey.method_1436()) {
                client.method_1507(new FiguraLiteScreen());
            }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                FiguraPanicManager.onDisconnect()
        );

        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            FiguraPanicManager.onClientStopping();
            RSmoothThreadPool.getInstance().shutdown();
        });
    }
}
