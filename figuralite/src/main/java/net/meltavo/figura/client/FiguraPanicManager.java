/*
 * Switches other players' Figura permission category to BLOCKED while they are farther than the
 * configured panic distance, and puts back the category they had once they come within that
 * distance minus a 2.0 hysteresis margin. update() is meant to be called repeatedly. On each call
 * it first completes a one-time legacy migration and loads the persisted encounter history, then
 * reacts to level changes and to the panic toggle before doing per-player work, which is throttled
 * to cfg.updateInterval. PLAYER_STATES keeps each player's original category, so restores only
 * undo blocks applied here. A player becomes eligible for blocking only after being seen within
 * range, and those encounters are persisted. Dirty flags batch disk writes through
 * flushPersistentState, and onDisconnect and onClientStopping flush and undo all active blocks.
 */
package net.meltavo.figura.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.meltavo.figura.mixin.PermissionManagerAccessor;

import org.figuramc.figura.avatar.AvatarManager;
import org.figuramc.figura.permissions.PermissionManager;
import org.figuramc.figura.permissions.PermissionPack;
import org.figuramc.figura.permissions.Permissions;

public final class FiguraPanicManager {
    private static final class_310 CLIENT = class_310.method_1551();
    /**
     * Tracking for players seen in the current level; an entry is removed when its player is
     * missing from a pass, and the whole map is cleared by restoreAll.
     */
    private static final Map<UUID, PlayerState> PLAYER_STATES = new HashMap<>();
    /**
     * Distances from the last completed pass only, replaced wholesale at the end of update.
     */
    private static final Map<UUID, Double> PLAYER_DISTANCES = new HashMap<>();
    /**
     * Player UUID mapped to the expiry time of a deferred avatar reload for a player who was
     * unblocked while absent.
     */
    private static final Map<UUID, Long> PENDING_RELOADS = new HashMap<>();
    /**
     * Insertion order lets trimming evict the oldest encounters first.
     */
    private static final LinkedHashSet<UUID> ENCOUNTERED_PLAYERS = new LinkedHashSet<>();
    /**
     * Configs whose permissionMigrationVersion is below this value run runLegacyMigration before
     * anything else.
     */
    private static final int MIGRATION_VERSION = 135;
    private static final int MAX_ENCOUNTERED_PLAYERS = 10000;
    private static final long SAVE_INTERVAL_MS = 5000L;
    private static final long RELOAD_COOLDOWN_MS = 1000L;
    private static final long PENDING_RELOAD_TTL_MS = 10L * 60_000L;
    /**
     * With panicDistance 32, a player is blocked beyond 32 and restored below 30; between 30 and
     * 32 the current state is kept, so small movements near the edge do not toggle it.
     */
    private static final double DISTANCE_HYSTERESIS = 2.0d;
    private static long lastUpdate;
    private static long lastSave;
    private static long lastMigrationErrorLog;
    private static class_638 lastLevel;
    private static boolean wasPanicEnabled;
    private static boolean encounteredPlayersLoaded;
    private static boolean encounteredPlayersDirty;
    private static boolean permissionCorrectionsDirty;

    private FiguraPanicManager() {
    }

    public static void update() {
        FiguraLiteConfig cfg = FiguraLiteConfig.get();
        // Returns false while the migration keeps failing, so nothing else runs until it succeeds.
        if (!runLegacyMigration(cfg)) {
            return;
        }
        loadEncounteredPlayers(cfg);

        class_638 level = CLIENT.field_1687;
        // On a level change, pending writes are forced out and blocks are undone without reloads.
        // Resetting lastUpdate lets the new level be processed at once.
        if (level != lastLevel) {
            flushPersistentState(true);
            restoreAll(false);
            lastLevel = level;
            lastUpdate = 0;
        }

        boolean panicEnabled = cfg.panicEnabled;
        if (!panicEnabled) {
            // The restore with reloads happens only on the enabled-to-disabled transition, not on
            // every call while panic stays off.
            if (wasPanicEnabled) {
                restoreAll(true);
            }
            wasPanicEnabled = false;
        } else {
            wasPanicEnabled = true;
        }
        if (level == null || CLIENT.field_1724 == null) {
            flushPersistentState(false);
            return;
        }

        long now = System.currentTimeMillis();
        // Not forced, so writes happen at most every 5000 ms. After a failed save, lastSave is not
        // advanced and the next call retries.
        flushPersistentState(false);
        if (now - lastUpdate < cfg.updateInterval) {
            return;
        }
        lastUpdate = now;

        Set<UUID> activePlayers = new HashSet<>();
        Map<UUID, Double> currentDistances = new HashMap<>();
        // Expired deferred reloads are dropped before the pass.
        PENDING_RELOADS.entrySet().removeIf(entry -> entry.getValue() < now);

        for (class_742 player : level.method_18456()) {
            if (player == CLIENT.field_1724) {
                continue;
            }

            UUID uuid = player.method_5667();
            double distance = CLIENT.field_1724.method_5739(player);
            activePlayers.add(uuid);
            currentDistances.put(uuid, distance);
            PlayerState state = PLAYER_STATES.get(uuid);

            // Ignored players have any block undone and any deferred reload cancelled, and then
            // skip all further handling.
            if (isIgnored(cfg, player.method_5477().getString())) {
                if (state != null) {
                    restore(uuid, state, true);
                    PLAYER_STATES.remove(uuid);
                }
                PENDING_RELOADS.remove(uuid);
                continue;
            }

            PermissionPack.PlayerPermissionPack pack = PermissionManager.get(uuid);
            // Players without a permission pack are skipped but stay in activePlayers, so their
            // state is not cleaned up.
            if (pack == null) {
                continue;
            }

            // Clamped at zero, so a panicDistance below 2.0 gives a restore distance of 0.
            double restoreDistance = Math.max(0.0d, cfg.panicDistance - DISTANCE_HYSTERESIS);
            boolean returnedToVisibleRange = distance < restoreDistance;
            // A deferred reload fires once the player is back within restore range, or at once
            // when panic is off.
            if (PENDING_RELOADS.containsKey(uuid) && (!panicEnabled || returnedToVisibleRange)) {
                PENDING_RELOADS.remove(uuid);
                tryReloadAvatar(uuid);
            }

            if (!panicEnabled) {
                continue;
            }

            boolean newState = state == null;
            if (newState) {
                state = new PlayerState();
                // A fresh state starts eligible only if the persisted history already holds this
                // player.
                state.eligibleForBlocking = ENCOUNTERED_PLAYERS.contains(uuid);
                PLAYER_STATES.put(uuid, state);
            }

            // Players not yet eligible are never blocked here, and any BLOCKED category they carry
            // is reset to DEFAULT. Eligibility is set once they are within panicDistance, so
            // blocking can start on a later pass at the earliest.
            if (!state.eligibleForBlocking) {
                if (pack.getCategory() == Permissions.Category.BLOCKED) {
                    setDefaultAndReload(uuid, pack);
                }
                if (distance <= cfg.panicDistance) {
                    rememberEncounter(uuid);
                    state.eligibleForBlocking = true;
                }
                continue;
            }

            if (newState && pack.getCategory() == Permissions.Category.BLOCKED) {
                // Already blocked before this session tracked the player: clear it right away when in range.
                if (returnedToVisibleRange) {
                    setDefaultAndReload(uuid, pack);
                } else {
                    // Adopt the existing block so the normal distance-hysteresis path restores it.
                    state.originalCategory = Permissions.Category.DEFAULT;
                    state.blockedByFiguraLite = true;
                }
                continue;
            }

            // Blocking needs distance above panicDistance and restoring needs distance below the
            // restore distance; anything in between leaves the state unchanged.
            if (!state.blockedByFiguraLite && distance > cfg.panicDistance) {
                // No reload is requested when blocking.
                block(pack, state);
            } else if (state.blockedByFiguraLite && returnedToVisibleRange) {
                restore(uuid, state, true);
            }
        }

        // Runs after the loop so that every player present this pass has been recorded as active.
        cleanupDepartedPlayers(activePlayers);
        PLAYER_DISTANCES.clear();
        PLAYER_DISTANCES.putAll(currentDistances);
    }

    private static boolean runLegacyMigration(FiguraLiteConfig cfg) {
        if (cfg.permissionMigrationVersion >= MIGRATION_VERSION) {
            return true;
        }

        try {
            Set<UUID> resetPlayers = new HashSet<>();
            // Walks every stored permission pack through the accessor, not only players in the
            // current level.
            for (Map.Entry<UUID, PermissionPack.PlayerPermissionPack> entry : PermissionManagerAccessor.figuraLite$getPlayers().entrySet()) {
                PermissionPack.PlayerPermissionPack pack = entry.getValue();
                if (pack != null && pack.getCategory() == Permissions.Category.BLOCKED) {
                    pack.setCategory(PermissionManager.CATEGORIES.get(Permissions.Category.DEFAULT));
                    resetPlayers.add(entry.getKey());
                }
            }

            // Permissions are saved before the config. If the config save fails, the version and
            // encounters are rolled back so the whole migration repeats on the next call.
            PermissionManager.saveToDisk();
            int previousMigrationVersion = cfg.permissionMigrationVersion;
            ArrayList<String> previousEncounters = new ArrayList<>(cfg.encounteredPlayers);
            cfg.permissionMigrationVersion = MIGRATION_VERSION;
            // Clearing the history makes every player be re-encountered within range before they
            // can be blocked.
            cfg.encounteredPlayers.clear();
            if (!FiguraLiteConfig.save()) {
                cfg.permissionMigrationVersion = previousMigrationVersion;
                cfg.encounteredPlayers = previousEncounters;
                return false;
            }
            // Marks the history as loaded so loadEncounteredPlayers does not refill it from the
            // config.
            ENCOUNTERED_PLAYERS.clear();
            encounteredPlayersLoaded = true;
            encounteredPlayersDirty = false;

            // Only players present in the current level whose category was reset get their avatar
            // reloaded.
            if (CLIENT.field_1687 != null) {
                for (class_742 player : CLIENT.field_1687.method_18456()) {
                    if (resetPlayers.contains(player.method_5667())) {
                        tryReloadAvatar(player.method_5667());
                    }
                }
            }
            System.out.println("[FiguraLite] v1.3.5 permission migration reset " + resetPlayers.size() + " blocked player(s) to DEFAULT.");
            return true;
        } catch (Throwable throwable) {
            long now = System.currentTimeMillis();
            // Because the migration is retried on every update, error logging is limited to once
            // per 5000 ms.
            if (now - lastMigrationErrorLog >= SAVE_INTERVAL_MS) {
                lastMigrationErrorLog = now;
                System.err.println("[FiguraLite] Permission migration failed and will retry: " + throwable.getMessage());
            }
            return false;
        }
    }

    private static void loadEncounteredPlayers(FiguraLiteConfig cfg) {
        // Loads only once per run. Strings that fail UUID parsing are skipped and set the dirty
        // flag, so the next flush rewrites the config without them.
        if (encounteredPlayersLoaded) {
            return;
        }
        ENCOUNTERED_PLAYERS.clear();
        for (String value : cfg.encounteredPlayers) {
            try {
                UUID uuid = UUID.fromString(value);
                // Removing before adding moves a duplicate entry to the newest position.
                ENCOUNTERED_PLAYERS.remove(uuid);
                ENCOUNTERED_PLAYERS.add(uuid);
                trimEncounterHistory();
            } catch (IllegalArgumentException ignored) {
                encounteredPlayersDirty = true;
            }
        }
        encounteredPlayersLoaded = true;
    }

    private static void rememberEncounter(UUID uuid) {
        // Only a newly added player triggers trimming and a throttled flush.
        if (ENCOUNTERED_PLAYERS.add(uuid)) {
            trimEncounterHistory();
            encounteredPlayersDirty = true;
            flushPersistentState(false);
        }
    }

    private static void trimEncounterHistory() {
        // Evicts from the head of the set, which holds the oldest entry, until at most 10000
        // remain.
        while (ENCOUNTERED_PLAYERS.size() > MAX_ENCOUNTERED_PLAYERS) {
            Iterator<UUID> iterator = ENCOUNTERED_PLAYERS.iterator();
            if (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
                encounteredPlayersDirty = true;
            }
        }
    }

    private static boolean isIgnored(FiguraLiteConfig cfg, String playerName) {
        // Case-insensitive exact name match.
        return cfg.ignoredPlayers.stream().anyMatch(name -> name.equalsIgnoreCase(playerName));
    }

    /**
     * Clears BLOCKED categories that were not applied here. The permission save is deferred to the
     * next flush through the dirty flag.
     */
    private static void setDefaultAndReload(UUID uuid, PermissionPack.PlayerPermissionPack pack) {
        pack.setCategory(PermissionManager.CATEGORIES.get(Permissions.Category.DEFAULT));
        permissionCorrectionsDirty = true;
        tryReloadAvatar(uuid);
    }

    private static void block(PermissionPack.PlayerPermissionPack pack, PlayerState state) {
        // The prior category is stored first so that restore can put it back.
        state.originalCategory = pack.getCategory();
        pack.setCategory(PermissionManager.CATEGORIES.get(Permissions.Category.BLOCKED));
        state.blockedByFiguraLite = true;
    }

    /**
     * Returns true only when a block applied here was undone. If no such block exists or the pack
     * is gone, the state is left untouched.
     */
    private static boolean restore(UUID uuid, PlayerState state, boolean reloadAvatar) {
        if (!state.blockedByFiguraLite || state.originalCategory == null) {
            return false;
        }

        PermissionPack.PlayerPermissionPack pack = PermissionManager.get(uuid);
        if (pack == null) {
            return false;
        }

        // For an adopted pre-existing block, originalCategory is DEFAULT.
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
        // Within the 1000 ms cooldown the reload is dropped, not queued; for example, a request
        // 400 ms after the last successful reload is skipped.
        if (now - state.lastReloadAt < RELOAD_COOLDOWN_MS) {
            return;
        }
        // The timestamp advances only on success, so a failed reload is not held back by the
        // cooldown.
        if (tryReloadAvatar(uuid)) {
            state.lastReloadAt = now;
        }
    }

    /**
     * Any Exception from the reload is logged and turned into false.
     */
    private static boolean tryReloadAvatar(UUID uuid) {
        try {
            AvatarManager.reloadAvatar(uuid);
            return true;
        } catch (Exception exception) {
            System.err.println("[FiguraLite] Failed to reload avatar " + uuid + ": " + exception.getMessage());
            return false;
        }
    }

    private static void cleanupDepartedPlayers(Set<UUID> activePlayers) {
        Iterator<Map.Entry<UUID, PlayerState>> iterator = PLAYER_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PlayerState> entry = iterator.next();
            if (activePlayers.contains(entry.getKey())) {
                continue;
            }
            boolean wasBlocked = entry.getValue().blockedByFiguraLite;
            // The player is absent, so the reload is deferred for 10 minutes and fires in update
            // if they return within range.
            if (restore(entry.getKey(), entry.getValue(), false) && wasBlocked) {
                PENDING_RELOADS.put(entry.getKey(), System.currentTimeMillis() + PENDING_RELOAD_TTL_MS);
            }
            iterator.remove();
        }
    }

    public static void restoreAll() {
        restoreAll(true);
    }

    /**
     * When called with false, deferred reloads are also discarded. The permission file is saved if
     * anything was restored or corrections are pending; a failed save keeps the flag set so
     * flushPersistentState retries it.
     */
    private static void restoreAll(boolean reloadAvatars) {
        boolean restoredAny = false;
        for (Map.Entry<UUID, PlayerState> entry : PLAYER_STATES.entrySet()) {
            restoredAny |= restore(entry.getKey(), entry.getValue(), reloadAvatars);
        }
        PLAYER_STATES.clear();
        PLAYER_DISTANCES.clear();
        if (!reloadAvatars) {
            PENDING_RELOADS.clear();
        }
        if (restoredAny || permissionCorrectionsDirty) {
            try {
                PermissionManager.saveToDisk();
                permissionCorrectionsDirty = false;
            } catch (Exception exception) {
                permissionCorrectionsDirty = true;
                System.err.println("[FiguraLite] Failed to persist restored permissions: " + exception.getMessage());
            }
        }
    }

    private static void flushPersistentState(boolean force) {
        long now = System.currentTimeMillis();
        // force bypasses the 5000 ms throttle. lastSave moves only when every dirty write
        // succeeded.
        if (!force && now - lastSave < SAVE_INTERVAL_MS) {
            return;
        }

        boolean saved = true;
        if (permissionCorrectionsDirty) {
            try {
                PermissionManager.saveToDisk();
                permissionCorrectionsDirty = false;
            } catch (Exception exception) {
                saved = false;
                System.err.println("[FiguraLite] Failed to save corrected permissions: " + exception.getMessage());
            }
        }
        if (encounteredPlayersDirty) {
            FiguraLiteConfig cfg = FiguraLiteConfig.get();
            // Rewrites the whole list from the in-memory set in insertion order, oldest first.
            cfg.encounteredPlayers = ENCOUNTERED_PLAYERS.stream()
                    .map(UUID::toString)
                    .collect(Collectors.toCollection(ArrayList::new));
            if (FiguraLiteConfig.save()) {
                encounteredPlayersDirty = false;
            } else {
                saved = false;
            }
        }
        if (saved) {
            lastSave = now;
        }
    }

    public static void onDisconnect() {
        // Flushes before restoring. Clearing wasPanicEnabled prevents a second restore if panic is
        // turned off after reconnecting.
        flushPersistentState(true);
        restoreAll(false);
        lastLevel = null;
        lastUpdate = 0;
        wasPanicEnabled = false;
    }

    public static void onClientStopping() {
        // Unlike onDisconnect, this leaves lastLevel, lastUpdate and wasPanicEnabled as they are.
        flushPersistentState(true);
        restoreAll(false);
    }

    public static Map<UUID, Double> getPlayerDistances() {
        // A read-only view of the live map, so it reflects later passes.
        return Collections.unmodifiableMap(PLAYER_DISTANCES);
    }

    public static boolean shouldSuspendAvatar(UUID uuid) {
        // Returns false for a null UUID, when CLIENT.field_1724 is null, and for that entity's own
        // UUID.
        if (uuid == null || CLIENT.field_1724 == null || uuid.equals(CLIENT.field_1724.method_5667())) {
            return false;
        }
        PlayerState state = PLAYER_STATES.get(uuid);
        return state != null && state.blockedByFiguraLite;
    }

    private static final class PlayerState {
        /**
         * Null whenever no block applied here is active.
         */
        private Permissions.Category originalCategory;
        /**
         * Starts at 0, so the first reload always clears the cooldown.
         */
        private long lastReloadAt;
        private boolean blockedByFiguraLite;
        /**
         * Stays false until the player has been seen within panicDistance, either in this session
         * or in the persisted history.
         */
        private boolean eligibleForBlocking;
    }
}
