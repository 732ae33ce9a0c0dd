package net.meltavo.figura.mixin.fix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;
import net.meltavo.figura.snapshot.EntitySnapshot;
import net.meltavo.figura.snapshot.RenderResult;
import net.meltavo.figura.thread.RSmoothThreadPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 🎭 EntityRenderer hook — plugs into main thread render pipeline */
@Mixin(class_897.class)
public abstract class EntityRendererMixin<T extends class_1297> {

    @Unique private static final Logger RSMOOTH_LOG = 
        LoggerFactory.getLogger("RSmoothMixin");
    
    // Store futures per entity
    @Unique private static final Map<Integer, Future<RenderResult>> pendingFutures = 
        new ConcurrentHashMap<>();
    
    // Store last good result per entity (fallback for no-update frames)
    @Unique private static final Map<Integer, RenderResult> lastGoodResults = 
        new ConcurrentHashMap<>();
    
    // Game tick counter for versioning
    @Unique private static final AtomicLong gameTick = new AtomicLong(0);

    static {
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, world) -> onEntityRemoved(entity.method_5628()));
    }

    /**
     * Hook at HEAD of render():
     * 1. Apply the latest finished result to the PoseStack (on main thread)
     * 2. Snapshot entity data (on main thread)
     * 3. Submit the calculation to a worker (async)
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void rsmooth_onRenderHead(T entity, float yaw, float partialTick, 
                                       class_4587 poseStack, class_4597 buffer, 
                                       int packedLight, CallbackInfo ci) {
        // ✅ ASSERT: We're on main thread
        assert class_310.method_1551().method_18854() : 
            "[RSmooth] render() called off main thread — thread safety violated!";
        
        int entityId = entity.method_5628();
        
        // Step 1: Try to apply pending result from previous frame
        applyPendingResult(entityId, poseStack);
        
        // Step 2: Submit NEW calculation for THIS frame
        submitCalculationTask(entity, partialTick);
    }

    /**
     * Submit calculation to worker pool — non-blocking!
     */
    @Unique
    private void submitCalculationTask(T entity, float partialTick) {
        int entityId = entity.method_5628();
        
        // Skip if already running (avoid queue buildup)
        Future<RenderResult> existing = pendingFutures.get(entityId);
        // At most one pending future exists per entity id. While it runs, no new work is queued
        // and the last good result keeps being used.
        if (existing != null && !existing.isDone()) {
            return; // Previous frame's calc still running
        }
        
        // Increment tick for versioning (use AtomicLong for thread safety)
        long currentTick = gameTick.incrementAndGet();
        
        // Snapshot entity data on MAIN THREAD (safe to read)
        String luaScriptId = "avatar:" + entity.method_5845();
        // This is called after the tick increment, so it sees the new value. For tick 10 it gives
        // sin(1.0) ≈ 0.841 and cos(0.5) ≈ 0.878.
        double[] animationState = fetchAnimationState(entity);
        
        // The worker computation reads only fields of this snapshot.
        EntitySnapshot snapshot = new EntitySnapshot(
            entity, luaScriptId, animationState, 
            currentTick, partialTick
        );
        
        RSMOOTH_LOG.debug("[RSmooth] Submitting calculation for entity {} (tick {})", 
            entityId, currentTick);
        
        // Submit to worker pool — returns immediately
        Future<RenderResult> future = RSmoothThreadPool.getInstance()
            .submit(() -> performHeavyCalculation(snapshot));
        
        // applyPendingResult has already removed any finished future for this id earlier in the
        // same render call.
        pendingFutures.put(entityId, future);
    }

    /**
     * Calculation — runs on worker thread!
     */
    @Unique
    private RenderResult performHeavyCalculation(EntitySnapshot snapshot) {
        // ⚠️ THIS RUNS ON WORKER THREAD — NO MINECRAFT API CALLS!
        
        try {
            // The bone count is fixed, so the bone array is 20 × 16 = 320 floats.
            int boneCount = 20;
            
            // Compute root transform (placeholder: identity + rotation)
            float[] rootMatrix = computeRootTransform(snapshot);
            
            // Compute per-bone transforms (placeholder)
            float[] boneMatrices = computeBoneTransforms(snapshot, boneCount);
            
            return new RenderResult(
                snapshot.entityId,
                snapshot.gameTick,
                rootMatrix,
                boneMatrices,
                boneCount
            );
            
        } catch (Exception e) {
            RSMOOTH_LOG.error("[RSmooth] Worker calculation failed for entity {} (tick {}): {}", 
                snapshot.entityId, snapshot.gameTick, e.getMessage(), e);
            // The error is returned rather than thrown, so the future completes normally and
            // applyPendingResult sees the error message.
            return new RenderResult(
                snapshot.entityId, 
                snapshot.gameTick, 
                "Worker exception: " + e.getMessage()
            );
        }
    }

    /**
     * Placeholder: compute root transform matrix.
     */
    @Unique
    private float[] computeRootTransform(EntitySnapshot snapshot) {
        // Simple rotation based on yaw
        float[] matrix = new float[16];
        // For yRot = 90, cosY ≈ 0 and sinY = 1, giving matrix[2] = 1 and matrix[8] = -1.
        float cosY = (float) Math.cos(Math.toRadians(snapshot.yRot));
        float sinY = (float) Math.sin(Math.toRadians(snapshot.yRot));
        
        // Identity matrix with Y-rotation
        matrix[0] = cosY;  matrix[2] = sinY;
        matrix[5] = 1;
        matrix[8] = -sinY; matrix[10] = cosY;
        matrix[15] = 1;
        
        return matrix;
    }

    /**
     * Placeholder: compute per-bone transform matrices.
     */
    @Unique
    private float[] computeBoneTransforms(EntitySnapshot snapshot, int boneCount) {
        // Each bone: 4x4 matrix = 16 floats
        float[] bones = new float[boneCount * 16];
        
        // Identity matrices + simple offset
        for (int i = 0; i < boneCount; i++) {
            int offset = i * 16;
            // Identity matrix
            bones[offset + 0] = 1;  bones[offset + 5] = 1;
            bones[offset + 10] = 1; bones[offset + 15] = 1;
            // Add some variation based on animation state
            if (i < snapshot.animationState.length) {
                // Only the first animationState.length bones get a value at index 13 (2 bones with
                // fetchAnimationState). The rest stay identity.
                bones[offset + 13] = (float) snapshot.animationState[i];
            }
        }
        
        return bones;
    }

    /**
     * Apply pending result from previous frame to PoseStack.
     * Called on main thread.
     */
    @Unique
    private void applyPendingResult(int entityId, class_4587 poseStack) {
        Future<RenderResult> future = pendingFutures.get(entityId);
        if (future == null) {
            return;
        }

        RenderResult result = null;
        
        // This never blocks: an unfinished future leaves result null, and the last good result is
        // used instead.
        if (future.isDone()) {
            try {
                result = future.get();
                // The future is removed once read, so the next submit for this id can start.
                pendingFutures.remove(entityId);
                
                // Validate result
                if (result.success) {
                    // Only successful results become the fallback for later frames.
                    lastGoodResults.put(entityId, result);
                    RSMOOTH_LOG.debug("[RSmooth] Applied fresh result for entity {} (tick {})", 
                        entityId, result.computedForTick);
                } else {
                    RSMOOTH_LOG.warn("[RSmooth] Calculation failed for entity {}: {}", 
                        entityId, result.errorMessage);
                    result = null; // Discard bad result
                }
            } catch (Exception e) {
                RSMOOTH_LOG.error("[RSmooth] Failed to retrieve result for entity {}: {}", 
                    entityId, e.getMessage(), e);
                pendingFutures.remove(entityId);
                result = null;
            }
        }

        // Fallback: use last good result if current result is null/bad
        if (result == null) {
            result = lastGoodResults.get(entityId);
        }

        // Apply result to PoseStack if we have valid data
        if (result != null) {
            applyTransformToPoseStack(poseStack, result);
        }
    }

    /**
     * Placeholder: pushes and pops the PoseStack around a debug log,
     * leaving the transform unchanged.
     */
    @Unique
    private void applyTransformToPoseStack(class_4587 poseStack, RenderResult result) {
        // Push and pop are paired so the PoseStack depth is unchanged when render continues.
        poseStack.method_22903();

        RSMOOTH_LOG.debug("[RSmooth] Applying root transform for entity {} (tick {}), bones: {}",
            result.entityId, result.computedForTick, result.boneCount);

        poseStack.method_22909();
    }

    /**
     * Placeholder animation state; runs on MAIN THREAD.
     */
    @Unique
    private double[] fetchAnimationState(T entity) {
        // Sine wave for visual testing
        return new double[]{
            Math.sin(gameTick.get() * 0.1),
            Math.cos(gameTick.get() * 0.05)
        };
    }

    /**
     * Cleanup when entity is removed.
     */
    @Unique
    private static void onEntityRemoved(int entityId) {
        // cancel(true) may interrupt a running worker. lastGoodResults is cleared in either case.
        Future<RenderResult> future = pendingFutures.remove(entityId);
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
        lastGoodResults.remove(entityId);
        RSMOOTH_LOG.debug("[RSmooth] Cleaned up state for removed entity {}", entityId);
    }
}
