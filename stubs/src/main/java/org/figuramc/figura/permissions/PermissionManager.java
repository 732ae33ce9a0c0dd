/*
 * Stand-in for Figura's permission manager: the category packs and a pack per player; saving to
 * disk prints what it saves.
 */
package org.figuramc.figura.permissions;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class PermissionManager {
    public static final Map<Permissions.Category, PermissionPack> CATEGORIES = new EnumMap<>(Permissions.Category.class);
    private static final Map<UUID, PermissionPack.PlayerPermissionPack> PLAYERS = new LinkedHashMap<>();

    static {
        for (Permissions.Category category : Permissions.Category.values()) {
            CATEGORIES.put(category, new PermissionPack(category));
        }
    }

    public static PermissionPack.PlayerPermissionPack get(UUID id) {
        return PLAYERS.get(id);
    }

    /** A player met for the first time gets a pack in DEFAULT. */
    public static void addPlayer(UUID id, String name) {
        PLAYERS.putIfAbsent(id, new PermissionPack.PlayerPermissionPack(name, CATEGORIES.get(Permissions.Category.DEFAULT)));
    }

    public static void saveToDisk() {
        System.out.println("[Figura] saved permissions: " + PLAYERS.values().stream()
                .map(pack -> pack.name + "=" + pack.getCategory())
                .collect(Collectors.joining(", ")));
    }
}
