/*
 * Stand-in for Figura's permission packs: one pack per category, and a player's pack that points
 * at one of them.
 */
package org.figuramc.figura.permissions;

public class PermissionPack {
    final Permissions.Category category;

    PermissionPack(Permissions.Category category) {
        this.category = category;
    }

    public static class PlayerPermissionPack {
        final String name;
        private PermissionPack parent;

        PlayerPermissionPack(String name, PermissionPack parent) {
            this.name = name;
            this.parent = parent;
        }

        public Permissions.Category getCategory() {
            return this.parent.category;
        }

        public void setCategory(PermissionPack category) {
            this.parent = category;
        }
    }
}
