/*
 * Stand-in for Minecraft's entity model: counts setupAnim calls per entity id.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_583<T extends class_1297> {
    public final Map<Integer, Integer> setupAnimCalls = new HashMap<>();

    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        this.setupAnimCalls.merge(entity.method_5628(), 1, Integer::sum);
    }
}
