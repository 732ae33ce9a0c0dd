/*
 * Stand-in for Minecraft's entity renderer.
 */
package net.minecraft;

public class class_897<T extends class_1297> {
    /**
     * Draws nothing, unlike Minecraft, which can also draw the entity's name label; depth ends
     * unchanged.
     */
    public void render(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_22909();
    }
}
