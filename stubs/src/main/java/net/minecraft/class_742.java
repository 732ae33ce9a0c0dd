/*
 * Stand-in for Minecraft's client-side player.
 */
package net.minecraft;

public class class_742 extends class_1309 {
    public class_742(String name) {
        super(name);
    }
}
