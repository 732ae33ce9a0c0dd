/*
 * Stand-in for Minecraft's game loop, window, keyboard, mouse and server: starts the client and the
 * mods' entrypoints, then runs the typed commands of standard input, one a line, until quit.
 */
package net.minecraft;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import org.figuramc.figura.avatar.Avatar;
import org.figuramc.figura.avatar.AvatarManager;
import org.figuramc.figura.math.matrix.FiguraMat4;
import org.figuramc.figura.permissions.PermissionManager;
import org.figuramc.figura.permissions.PermissionPack;
import org.figuramc.figura.permissions.Permissions;

public final class GameConsole {
    private static final long TICK_NS = 50_000_000L;
    private static final int FRAMES_PER_TICK = 3;
    private static final class_922<class_742, class_583<class_742>> PLAYER_RENDERER = new class_922<>(new class_583<>());

    private static class_310 client;
    private static int mouseX;
    private static int mouseY;

    private GameConsole() {
    }

    public static void run(List<String> mainEntrypoints, List<String> clientEntrypoints) throws Exception {
        client = new class_310();
        for (String name : mainEntrypoints) {
            ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (String name : clientEntrypoints) {
            ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.isBlank()) {
                try {
                    command(line);
                } catch (RuntimeException e) {
                    System.out.println("[game] cannot run '" + line.trim() + "': " + e);
                }
            }
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoke(listener -> listener.onClientStopping(client));
    }

    private static void command(String line) throws Exception {
        String[] args = line.trim().split("\\s+");
        class_437 screen = client.screen;
        switch (args[0]) {
            case "join" -> {
                unloadWorld();
                client.field_1687 = new class_638();
                client.field_1724 = new class_742("Player");
                client.field_1687.method_18456().add(client.field_1724);
            }
            case "player" -> {
                class_742 player = client.field_1687.method_18470(class_1297.uuidOf(args[1]));
                if (player == null) {
                    player = new class_742(args[1]);
                    client.field_1687.method_18456().add(player);
                    PermissionManager.addPlayer(player.method_5667(), args[1]);
                    AvatarManager.AVATARS.put(player.method_5667(), new Avatar(player.method_5667(), player));
                }
                player.x = Double.parseDouble(args[2]);
                player.y = Double.parseDouble(args[3]);
                player.z = Double.parseDouble(args[4]);
            }
            case "leave" -> {
                UUID uuid = class_1297.uuidOf(args[1]);
                class_742 player = client.field_1687.method_18470(uuid);
                if (client.field_1687.method_18456().remove(player)) {
                    ClientEntityEvents.ENTITY_UNLOAD.invoke(listener -> listener.onUnload(player, client.field_1687));
                }
                Avatar avatar = AvatarManager.AVATARS.remove(uuid);
                if (avatar != null) {
                    avatar.clean();
                }
            }
            case "perm" -> PermissionManager.get(class_1297.uuidOf(args[1]))
                    .setCategory(PermissionManager.CATEGORIES.get(Permissions.Category.valueOf(args[2])));
            case "tick" -> tick(args.length > 1 ? Integer.parseInt(args[1]) : 1);
            case "players" -> printPlayers();
            case "key" -> {
                if (args[1].equals("ESC")) {
                    // Escape closes any open screen without asking method_25421, which Minecraft's
                    // screen consults before closing on escape.
                    if (screen != null) {
                        screen.method_25419();
                    }
                } else if (screen == null) {
                    // Only the first character counts, upper-cased, which for letters equals the
                    // GLFW key code; Minecraft matches by the physical key pressed instead.
                    KeyBindingHelper.KEY_BINDINGS.stream()
                            .filter(binding -> binding.code == args[1].toUpperCase(Locale.ROOT).charAt(0))
                            .forEach(class_304::press);
                }
            }
            case "click" -> {
                mouseX = Integer.parseInt(args[1]);
                mouseY = Integer.parseInt(args[2]);
                if (screen != null) {
                    screen.method_25402(mouseX, mouseY, 0);
                }
            }
            case "scroll" -> {
                mouseX = Integer.parseInt(args[1]);
                mouseY = Integer.parseInt(args[2]);
                if (screen != null) {
                    screen.method_25401(mouseX, mouseY, Double.parseDouble(args[3]));
                }
            }
            case "type" -> {
                if (screen != null) {
                    line.stripLeading().substring(5).chars().forEach(character -> screen.charTyped((char) character));
                }
            }
            case "size" -> {
                client.width = Integer.parseInt(args[1]);
                client.height = Integer.parseInt(args[2]);
                if (screen != null) {
                    screen.method_25423(client, client.width, client.height);
                }
            }
            case "screen" -> {
                if (screen == null) {
                    System.out.println("[screen] no screen is open");
                    return;
                }
                class_332 graphics = new class_332(client.width, client.height);
                screen.method_25394(graphics, mouseX, mouseY, 0.0F);
                ImageIO.write(graphics.image, "png", new File(args[1]));
                graphics.texts.forEach(text -> System.out.println("[text] " + text));
            }
            case "disconnect" -> {
                // The event gets a new, empty connection object, not the one of a running session
                // as in Minecraft.
                ClientPlayConnectionEvents.DISCONNECT.invoke(listener -> listener.onPlayDisconnect(new class_634(), client));
                unloadWorld();
            }
            default -> System.out.println("[game] unknown command: " + line.trim());
        }
    }

    private static void unloadWorld() {
        if (client.field_1687 != null) {
            class_638 world = client.field_1687;
            world.method_18456().forEach(player -> ClientEntityEvents.ENTITY_UNLOAD.invoke(listener -> listener.onUnload(player, world)));
        }
        client.field_1687 = null;
        client.field_1724 = null;
        AvatarManager.AVATARS.values().forEach(Avatar::clean);
        AvatarManager.AVATARS.clear();
    }

    /** Each tick takes 50 ms: Figura ticks the avatars, the tick event fires, then 3 frames are drawn. */
    private static void tick(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            AvatarManager.AVATARS.values().forEach(Avatar::tick);
            ClientTickEvents.END_CLIENT_TICK.invoke(listener -> listener.onEndTick(client));
            for (int frame = 0; frame < FRAMES_PER_TICK; frame++) {
                // Frames fall at tick deltas 0, 1/3 and 2/3, paced by the sleep below to about
                // 16.7 ms apart (frame 0 waits until start plus 50 ms / 3). Minecraft instead
                // draws as many frames as it can and takes the delta from the clock.
                float delta = frame / (float) FRAMES_PER_TICK;
                if (client.field_1687 != null) {
                    for (class_742 player : List.copyOf(client.field_1687.method_18456())) {
                        if (player != client.field_1724) {
                            // Light is fixed at full brightness and no vertex consumers are
                            // passed; Minecraft takes the light from the world.
                            PLAYER_RENDERER.render(player, player.yaw, delta, new class_4587(), null, 0xF000F0);
                        }
                    }
                }
                for (Avatar avatar : List.copyOf(AvatarManager.AVATARS.values())) {
                    avatar.render();
                    avatar.render(delta);
                    avatar.renderEvent(delta, new FiguraMat4());
                }
                if (client.screen != null) {
                    // The frame's drawing goes into a throwaway image; only the screen command
                    // keeps one, written out as PNG.
                    client.screen.method_25394(new class_332(client.width, client.height), mouseX, mouseY, delta);
                }
                long wait = start + (frame + 1) * TICK_NS / FRAMES_PER_TICK - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                }
            }
        }
    }

    private static void printPlayers() {
        for (class_742 player : client.field_1687.method_18456()) {
            if (player == client.field_1724) {
                continue;
            }
            UUID uuid = player.method_5667();
            Avatar avatar = AvatarManager.AVATARS.get(uuid);
            PermissionPack.PlayerPermissionPack pack = PermissionManager.get(uuid);
            System.out.printf(Locale.ROOT, "[player] %s distance=%.1f category=%s ticks=%d renders=%d events=%d setupAnim=%d reloads=%d%n",
                    player.method_5477().getString(), client.field_1724.method_5739(player), pack.getCategory(),
                    avatar.ticks, avatar.renders, avatar.renderEvents,
                    PLAYER_RENDERER.model.setupAnimCalls.getOrDefault(player.method_5628(), 0),
                    AvatarManager.RELOADS.getOrDefault(uuid, 0));
        }
    }
}
