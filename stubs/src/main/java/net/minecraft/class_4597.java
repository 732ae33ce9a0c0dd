/*
 * Stand-in for Minecraft's vertex consumer provider; nothing is drawn into it here.
 */
package net.minecraft;

public interface class_4597 {
}
