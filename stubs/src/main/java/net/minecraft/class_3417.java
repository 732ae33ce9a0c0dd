/*
 * Stand-in for Minecraft's sound events: the one the mod plays.
 */
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14627 = new class_3414("field_14627");

    private class_3417() {
    }
}
