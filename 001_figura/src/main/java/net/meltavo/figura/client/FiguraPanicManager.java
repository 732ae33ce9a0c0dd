/*
 * Each throttled pass moves other players whose distance exceeds the configured panic distance
 * into the BLOCKED permission category, remembering their earlier category. It puts them back once
 * they come closer than that distance minus a hysteresis gap. All state lives in static maps
 * shared by update, the restore paths and cleanup. Players that leave while blocked are restored
 * without a reload and queued so their avatar reloads if they reappear in range before the queue
 * entry expires. A level change, turning panic off, or onDisconnect restores every tracked player.
 */
package net.meltavo.figura.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_742;

import org.figuramc.figura.avatar.AvatarManager;
import org.figuramc.figura.permissions.PermissionManager;
import org.figuramc.figura.permissions.PermissionPack;
import org.figuramc.figura.permissions.Permissions;

public final class FiguraPanicManager {
    private static final class_310 CLIENT = class_310.method_1551();
    /**
     * Holds only players that had a permission pack while panic was enabled; an entry is dropped
     * on the first pass that does not see its player.
     */
    private static final Map<UUID, PlayerState> PLAYER_STATES = new HashMap<>();
    /**
     * Replaced wholesale at the end of each full pass and exposed read-only through
     * getPlayerDistances.
     */
    private static final Map<UUID, Double> PLAYER_DISTANCES = new HashMap<>();
    // Players that left while blocked, mapped to the time their pending reload expires
    private static final Map<UUID, Long> PENDING_RELOADS = new HashMap<>();
    private static final long RELOAD_COOLDOWN_MS = 1000L;
    /**
     * 600000 ms is ten minutes.
     */
    private static final long PENDING_RELOAD_TTL_MS = 600000L;
    // Gap below the panic distance a player must reach before being restored, to avoid flickering
    private static final double DISTANCE_HYSTERESIS = 2.0;

    private static long lastUpdate = 0;
    private static class_638 lastLevel = null;
    /**
     * Edge flag, so restoreAll(true) runs once when panic turns off rather than on every disabled
     * pass.
     */
    private static boolean wasPanicEnabled = false;

    private FiguraPanicManager() {
    }

    public static void update() {
        class_638 level = CLIENT.field_1687;

        // Restoring without reload also clears PENDING_RELOADS, and zeroing lastUpdate lets the
        // throttle check below pass at once.
        if (level != lastLevel) {
            restoreAll(false);
            lastLevel = level;
            lastUpdate = 0L;
        }

        FiguraLiteConfig cfg = FiguraLiteConfig.get();
        boolean panicEnabled = cfg.panicEnabled;

        // Runs before the null and throttle checks, so turning panic off takes effect even with no
        // level loaded.
        if (!panicEnabled) {
            if (wasPanicEnabled) {
                restoreAll(true);
            }
            wasPanicEnabled = false;
        } else {
            wasPanicEnabled = true;
        }

        if (level == null || CLIENT.field_1724 == null) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastUpdate < cfg.updateInterval) {
            return;
        }
        lastUpdate = now;

        Set<UUID> activePlayers = new HashSet<>();
        Map<UUID, Double> currentDistances = new HashMap<>();

        // Values are expiry times, so any entry older than now is discarded.
        PENDING_RELOADS.entrySet().removeIf(entry -> entry.getValue() < now);

        for (class_742 player : level.method_18456()) {
            if (player == CLIENT.field_1724) {
                continue;
            }

            UUID uuid = player.method_5667();
            double distance = CLIENT.field_1724.method_5739(player);
            activePlayers.add(uuid);
            currentDistances.put(uuid, distance);

            // Example: panicDistance 32 gives 30. With panicDistance 1 the max clamps to 0, so
            // only a distance below 0 would count.
            boolean returnedToVisibleRange = distance < Math.max(0.0, cfg.panicDistance - DISTANCE_HYSTERESIS);
            // The pending entry is removed whether or not the reload succeeds, so each departure
            // triggers at most one such attempt.
            if (PENDING_RELOADS.containsKey(uuid) && (!panicEnabled || returnedToVisibleRange)) {
                PENDING_RELOADS.remove(uuid);
                tryReloadAvatar(uuid);
            }

            if (!panicEnabled) {
                continue;
            }

            PlayerState state = PLAYER_STATES.get(uuid);

            // Names are compared as strings; a player who becomes ignored while blocked is
            // restored with a reload and forgotten.
            if (cfg.ignoredPlayers.contains(player.method_5477().getString())) {
                if (state != null) {
                    restore(uuid, state, true);
                    PLAYER_STATES.remove(uuid);
                }
                continue;
            }

            PermissionPack.PlayerPermissionPack pack = PermissionManager.get(uuid);
            // Players without a pack are never tracked, so they are never blocked.
            if (pack == null) {
                continue;
            }

            state = PLAYER_STATES.computeIfAbsent(uuid, k -> new PlayerState());

            double blockDistance = cfg.panicDistance;
            double restoreDistance = Math.max(0.0, cfg.panicDistance - DISTANCE_HYSTERESIS);
            // Example with panicDistance 32: a player at 33 is blocked, stays blocked at 31 and
            // 30.5, and is restored only below 30. At exactly 32 an unblocked player stays
            // unblocked.
            if (!state.blockedByFiguraLite && distance > blockDistance) {
                block(pack, state);
            } else if (state.blockedByFiguraLite && distance < restoreDistance) {
                restore(uuid, state, true);
            }
        }

        // Must follow the loop so activePlayers holds every player seen this pass.
        cleanupDepartedPlayers(activePlayers);
        PLAYER_DISTANCES.clear();
        PLAYER_DISTANCES.putAll(currentDistances);
    }

    private static void block(PermissionPack.PlayerPermissionPack pack, PlayerState state) {
        // Saved before setCategory overwrites it, so restore can put back the real category.
        state.originalCategory = pack.getCategory();
        pack.setCategory(PermissionManager.CATEGORIES.get(Permissions.Category.BLOCKED));
        state.blockedByFiguraLite = true;
    }

    private static boolean restore(UUID uuid, PlayerState state, boolean reloadAvatar) {
        // Returns false and changes nothing when the state is not blocked or the pack is gone.
        if (!state.blockedByFiguraLite || state.originalCategory == null) {
            return false;
        }

        PermissionPack.PlayerPermissionPack pack = PermissionManager.get(uuid);
        if (pack == null) {
            return false;
        }
        pack.setCategory(PermissionManager.CATEGORIES.get(state.originalCategory));
        state.blockedByFiguraLite = false;
        state.originalCategory = null;
        if (reloadAvatar) {
            requestReload(uuid, state);
        }
        return true;
    }

    private static void requestReload(UUID uuid, PlayerState state) {
        long now = System.currentTimeMillis();
        // lastReloadAt starts at 0, so the first request passes; it is set only on success, so a
        // failed reload can be retried at once.
        if (now - state.lastReloadAt < RELOAD_COOLDOWN_MS) {
            return;
        }

        if (tryReloadAvatar(uuid)) {
            state.lastReloadAt = now;
        }
    }

    private static boolean tryReloadAvatar(UUID uuid) {
        try {
            AvatarManager.reloadAvatar(uuid);
            return true;
        } catch (Exception e) {
            System.err.println("[FiguraLite] Failed to reload avatar " + uuid + ": " + e.getMessage());
            return false;
        }
    }

    private static void cleanupDepartedPlayers(Set<UUID> activePlayers) {
        Iterator<Map.Entry<UUID, PlayerState>> it = PLAYER_STATES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PlayerState> entry = it.next();
            if (!activePlayers.contains(entry.getKey())) {
                // Read before restore clears the flag; the player is absent, so no reload is made
                // now and one is queued instead.
                boolean wasBlocked = entry.getValue().blockedByFiguraLite;
                if (restore(entry.getKey(), entry.getValue(), false) && wasBlocked) {
                    PENDING_RELOADS.put(entry.getKey(), System.currentTimeMillis() + PENDING_RELOAD_TTL_MS);
                }
                it.remove();
            }
        }
    }

    public static void restoreAll() {
        restoreAll(true);
    }

    /**
     * With reloadAvatars true, pending reloads are kept, so players who left while blocked still
     * reload when seen again.
     */
    private static void restoreAll(boolean reloadAvatars) {
        for (Map.Entry<UUID, PlayerState> entry : PLAYER_STATES.entrySet()) {
            restore(entry.getKey(), entry.getValue(), reloadAvatars);
        }
        PLAYER_STATES.clear();
        PLAYER_DISTANCES.clear();
        if (!reloadAvatars) {
            PENDING_RELOADS.clear();
        }
    }

    /**
     * Resets every static field so the next session behaves like a fresh start.
     */
    public static void onDisconnect() {
        restoreAll(false);
        lastLevel = null;
        lastUpdate = 0L;
        wasPanicEnabled = false;
    }

    public static Map<UUID, Double> getPlayerDistances() {
        // A live view: callers see later passes replace its contents.
        return Collections.unmodifiableMap(PLAYER_DISTANCES);
    }

    private static final class PlayerState {
        /**
         * Null whenever the player is not blocked.
         */
        private Permissions.Category originalCategory;
        private long lastReloadAt;
        private boolean blockedByFiguraLite;
    }
}
