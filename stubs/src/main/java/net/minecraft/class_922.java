/*
 * Stand-in for Minecraft's living entity renderer: sets up the model's pose, then renders the
 * entity.
 */
package net.minecraft;

public class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> {
    public final M model;

    public class_922(M model) {
        this.model = model;
    }

    @Override
    public void render(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        this.model.method_2819(entity, 0.0F, 0.0F, tickDelta, entity.method_5791() - yaw, entity.method_36455());
        super.render(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }
}
