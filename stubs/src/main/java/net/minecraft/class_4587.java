/*
 * Stand-in for Minecraft's matrix stack: its depth.
 */
package net.minecraft;

public class class_4587 {
    public int depth;

    public void method_22903() {
        this.depth++;
    }

    public void method_22909() {
        this.depth--;
    }
}
