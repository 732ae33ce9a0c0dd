/*
 * Stand-in for Figura's avatar manager: one avatar per player in the world; a reload cleans it and
 * makes a new one.
 */
package org.figuramc.figura.avatar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AvatarManager {
    public static final Map<UUID, Avatar> AVATARS = new LinkedHashMap<>();
    public static final Map<UUID, Integer> RELOADS = new HashMap<>();

    public static void reloadAvatar(UUID id) {
        Avatar old = AVATARS.get(id);
        if (old == null) {
            return;
        }
        old.clean();
        AVATARS.put(id, new Avatar(id, old.entity));
        RELOADS.merge(id, 1, Integer::sum);
        System.out.println("[Figura] reloaded the avatar of " + old.entity.method_5477().getString());
    }
}
