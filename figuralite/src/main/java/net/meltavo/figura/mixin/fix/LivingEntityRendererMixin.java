package net.meltavo.figura.mixin.fix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_583;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Throttle model.setupAnim() for distant entities. */
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin<T extends class_1309> {

    @Unique private static final double NEAR_SQ = 32.0 * 32.0;
    @Unique private static final double FAR_SQ  = 48.0 * 48.0;

    @Unique private static final Map<Integer, Integer> setupAnimCounters = new ConcurrentHashMap<>();
    /** The entity whose pose this renderer's shared model holds. */
    @Unique private int rsmooth_posedEntityId = -1;

    static {
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, world) -> setupAnimCounters.remove(entity.method_5628()));
    }

    /**
     * Replaces the setupAnim call inside render. A call is skipped only while the model still holds
     * this entity's pose, which it then keeps on that frame.
     */
    @Redirect(
        method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(value = "INVOKE",
                 target = "Lnet/minecraft/client/model/EntityModel;setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V")
    )
    private void rsmooth_throttleSetupAnim(class_583<class_1297> model, class_1297 entity,
                                             float limbSwing, float limbSwingAmount,
                                             float ageInTicks, float netHeadYaw, float headPitch) {
        class_310 mc = class_310.method_1551();
        // Without field_1724 there is no distance to measure, so the call always goes through.
        if (mc.field_1724 == null) {
            model.method_2819(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            rsmooth_posedEntityId = entity.method_5628();
            return;
        }

        double dx = entity.method_23317() - mc.field_1724.method_23317();
        double dy = entity.method_23318() - mc.field_1724.method_23318();
        double dz = entity.method_23321() - mc.field_1724.method_23321();
        double distSq = dx*dx + dy*dy + dz*dz;

        if (distSq <= NEAR_SQ) {
            model.method_2819(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            rsmooth_posedEntityId = entity.method_5628();
            return;
        }

        // Within 32 blocks every call runs. Between 32 and 48 every 2nd call runs, and beyond 48
        // every 4th, and every call while the model holds another entity's pose. Counters are per
        // entity id and are removed when the entity unloads.
        int interval = distSq > FAR_SQ ? 4 : 2;
        // merge stores 1 on the first call and adds 1 after that. At 50 blocks, throttled calls 4,
        // 8 and 12 run.
        int count = setupAnimCounters.merge(entity.method_5628(), 1, Integer::sum);
        if (count % interval == 0 || rsmooth_posedEntityId != entity.method_5628()) {
            model.method_2819(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            rsmooth_posedEntityId = entity.method_5628();
        }
    }
}
