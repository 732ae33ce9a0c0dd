/*
 * Stand-in for Figura's permissions: the categories a player can be put in.
 */
package org.figuramc.figura.permissions;

public final class Permissions {
    private Permissions() {
    }

    public enum Category {
        BLOCKED,
        DEFAULT,
        TRUSTED
    }
}
