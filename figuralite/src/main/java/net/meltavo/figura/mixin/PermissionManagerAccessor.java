/*
 * Gives other code access to PermissionManager's static PLAYERS map, which holds each player's
 * permission pack keyed by UUID.
 */
package net.meltavo.figura.mixin;

import java.util.Map;
import java.util.UUID;

import org.figuramc.figura.permissions.PermissionManager;
import org.figuramc.figura.permissions.PermissionPack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = PermissionManager.class, remap = false)
public interface PermissionManagerAccessor {
    @Accessor(value = "PLAYERS", remap = false)
    static Map<UUID, PermissionPack.PlayerPermissionPack> figuraLite$getPlayers() {
        // This body runs only if the accessor was never applied; once applied, Mixin replaces it.
        throw new AssertionError("Mixin accessor was not applied");
    }
}
