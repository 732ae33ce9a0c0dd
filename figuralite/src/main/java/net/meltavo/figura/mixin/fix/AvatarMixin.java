/*
 * Throttles avatar rendering and ticking per avatar instance, keying shared maps by
 * System.identityHashCode. A render event passes only if this avatar's last accepted one was at
 * least 1/24 second earlier and the shared budget for the current frame is not used up. Ticks run
 * every time up to 32 blocks from field_1724, and with a per-avatar counter decides which ticks
 * run beyond that. clean removes the avatar's entries from both maps.
 */
package net.meltavo.figura.mixin.fix;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.figuramc.figura.avatar.Avatar;
import org.figuramc.figura.math.matrix.FiguraMat4;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(value = Avatar.class, remap = false)
public abstract class AvatarMixin {

    @Unique private static final int TARGET_RENDER_FPS = 24;
    /**
     * Integer division gives 41,666,666 ns between accepted render events of one avatar.
     */
    @Unique private static final long RENDER_INTERVAL_NS = 1_000_000_000L / TARGET_RENDER_FPS;

    /**
     * Across all avatars, only one render event per frame id gets past the budget check.
     */
    @Unique private static final int    MAX_RENDER_BUDGET = 1;

    @Unique private static final double NEAR_SQ = 16.0 * 16.0;
    @Unique private static final double MED_SQ  = 32.0 * 32.0;
    @Unique private static final double FAR_SQ  = 48.0 * 48.0;
    @Unique private static final double VFAR_SQ = 64.0 * 64.0;

    @Unique private static final Map<Integer, Long>        lastRenderNs = new ConcurrentHashMap<>();
    @Unique private static final Map<Integer, AtomicInteger> tickCounters = new ConcurrentHashMap<>();

    @Unique private static final AtomicInteger frameBudget = new AtomicInteger(0);
    /**
     * Volatile so every thread sees the frame id that last reset the budget.
     */
    @Unique private static volatile int lastResetFrameId   = -1;

    @Inject(method = "renderEvent", at = @At("HEAD"), cancellable = true)
    private void rsmooth_capRenderEvent(float tickDelta, FiguraMat4 matrices, CallbackInfo ci) {
        int id = System.identityHashCode(this);
        // Every render event of one frame gets that frame's tickDelta, so its bits name the frame.
        int fid = Float.floatToIntBits(tickDelta);
        // A new frame id resets the shared budget to zero before this event is counted.
        if (fid != lastResetFrameId) { frameBudget.set(0); lastResetFrameId = fid; }

        long now  = System.nanoTime();
        Long last = lastRenderNs.get(id);
        // For example, an event 20 ms after the last accepted one is cancelled here without using
        // the budget.
        if (last != null && now - last < RENDER_INTERVAL_NS) { ci.cancel(); return; }
        // The budget is spent before the time is recorded, so a second avatar in the same frame
        // gets 2 and is cancelled; its stored time stays old, so it can pass in a later frame.
        if (frameBudget.incrementAndGet() > MAX_RENDER_BUDGET) { ci.cancel(); return; }
        // Only accepted events record a time.
        lastRenderNs.put(id, now);
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void rsmooth_lodTick(CallbackInfo ci) {
        int    id     = System.identityHashCode(this);
        double distSq = getDistSq(id);

        if (distSq <= NEAR_SQ) return;
        // Both thresholds return, so up to 32 blocks every tick runs; the NEAR_SQ and MED_SQ
        // fallbacks from getDistSq land here too.
        if (distSq <= MED_SQ)  return;
        // For example, 40 blocks gives 1600, above 1024 and not above 2304, so interval 2.
        int interval = distSq > FAR_SQ ? 4 : 2;

        AtomicInteger counter = tickCounters.computeIfAbsent(id, k -> new AtomicInteger(0));
        // With interval 4 the counter's values 4, 8 and 12 run and all others are cancelled.
        if (counter.incrementAndGet() % interval != 0) ci.cancel();
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void rsmooth_lodWorldTick(CallbackInfo ci) {
        int    id     = System.identityHashCode(this);
    double distSq = getDistSq(id);
        if (distSq <= MED_SQ) return;
        int interval = distSq > FAR_SQ ? 4 : 2;
        AtomicInteger counter = tickCounters.computeIfAbsent(id, k -> new AtomicInteger(0));
        // Reads the counter without changing it; a counter created here starts at 0, which no
        // interval cancels.
        if (counter.get() % interval != 0) ci.cancel();
    }

    @Inject(method = "clean", at = @At("HEAD"))
    private void rsmooth_onClean(CallbackInfo ci) {
    int id = System.identityHashCode(this);
        lastRenderNs.remove(id);
        tickCounters.remove(id);
    }

    @Unique
    private double getDistSq(int avatarId) {
        try {
            class_310 mc = class_310.method_1551();
            // A missing client, field_1724 or field_1687 counts as near.
            if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return NEAR_SQ;
            Avatar self = (Avatar)(Object)this;
            int entityId = getEntityId(self);
            if (entityId < 0) return NEAR_SQ;
            class_1297 entity = mc.field_1687.method_8469(entityId);
            // An id that field_1687 cannot resolve counts as beyond 48 blocks, so interval 4.
            if (entity == null) return VFAR_SQ;
            double dx = entity.method_23317() - mc.field_1724.method_23317();
            double dy = entity.method_23318() - mc.field_1724.method_23318();
            double dz = entity.method_23321() - mc.field_1724.method_23321();
            return dx*dx + dy*dy + dz*dz;
        } catch (Exception e) { return MED_SQ; }
    }

    @Unique
    private int getEntityId(Avatar avatar) {
        try {
            // getField finds only public fields, including inherited ones; a missing field or a
            // value that is not a class_1297 yields -1.
            Field f = avatar.getClass().getField("entity");
            f.setAccessible(true);
            Object e = f.get(avatar);
            if (!(e instanceof class_1297 ent)) return -1;
            return ent.method_5628();
        } catch (Exception e) { return -1; }
    }
}
