/*
 * Stand-in for Fabric Loader's launcher: reads each fabric.mod.json on the class path, applies the
 * mods' mixins with the real Mixin library, then starts the stand-in game with its entrypoints.
 */
package net.fabricmc.loader;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    /** Packages of the game and its mods: their classes are defined through the Mixin transformer. */
    private static final String[] GAME_PACKAGES = {"net.minecraft.", "net.fabricmc.api.", "net.fabricmc.fabric.", "org.figuramc.", "net.meltavo."};

    static GameClassLoader gameLoader;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        new File("config").mkdirs();

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);

        List<String> mainEntrypoints = new ArrayList<>();
        List<String> clientEntrypoints = new ArrayList<>();
        // Only entrypoints and mixins are read; Fabric Loader also checks mod ids, dependencies
        // and environment.
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (InputStream in = url.openStream()) {
                mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints != null) {
                // Each entry must be a plain string; getAsString throws on the object form with
                // value and adapter that Fabric's fabric.mod.json also allows.
                addAll(entrypoints.get("main"), mainEntrypoints);
                addAll(entrypoints.get("client"), clientEntrypoints);
            }
            List<String> configs = new ArrayList<>();
            // Mixin entries likewise must be strings, though Fabric also accepts objects with
            // config and environment.
            addAll(mod.get("mixins"), configs);
            configs.forEach(Mixins::addConfiguration);
        }

        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        gameLoader = new GameClassLoader(Launcher.class.getClassLoader(), MixinService.transformerFactory.createTransformer());
        Thread.currentThread().setContextClassLoader(gameLoader);
        Class.forName("net.minecraft.GameConsole", true, gameLoader)
                .getMethod("run", List.class, List.class)
                .invoke(null, mainEntrypoints, clientEntrypoints);
    }

    private static void addAll(JsonElement element, List<String> into) {
        if (element != null) {
            element.getAsJsonArray().forEach(value -> into.add(value.getAsString()));
        }
    }

    static byte[] readClass(String name) throws java.io.IOException {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Defines game and mod classes from the class path, each passed through Mixin's transformer. */
    static final class GameClassLoader extends ClassLoader {
        private final IMixinTransformer transformer;

        GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
            super(parent);
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            boolean game = false;
            for (String prefix : GAME_PACKAGES) {
                game |= name.startsWith(prefix);
            }
            if (!game) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) {
                    return loaded;
                }
                try {
                    byte[] bytes = readClass(name);
                    if (bytes == null) {
                        throw new ClassNotFoundException(name);
                    }
                    bytes = this.transformer.transformClassBytes(name, name, bytes);
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }
    }
}
