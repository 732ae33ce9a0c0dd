package net.meltavo.figura.snapshot;

import net.minecraft.class_1297;

/**
 * Immutable snapshot of the MC-state that Lua scripts and animation
 * computations need for a single entity at a single logical tick.
 *
 * <p>Thread-safety: **all fields are final**. The animation state array is a
 * defensive copy, so the snapshot can be handed off from the main render
 * thread to worker threads without any synchronization.
 *
 * @see RenderResult
 */
public final class EntitySnapshot {

    // -----------------------------------------------------------------------
    // Fields — all final, never mutate after construction
    // -----------------------------------------------------------------------

    /** Minecraft entity network ID. */
    public final int entityId;

    /** Entity's UUID as a string. */
    public final String entityUUID;

    /** X position — double precision from game state. */
    public final double x;
    /** Y position — entity foot Y, double precision from game state. */
    public final double y;
    /** Z position — double precision from game state. */
    public final double z;

    /**
     * Yaw rotation in degrees. Matches vanilla {@code Entity.getYRot()}.
     */
    public final float yRot;

    /**
     * Pitch rotation in degrees (positive = looking down).
     * Matches vanilla {@code Entity.getXRot()}.
     */
    public final float xRot;

    /**
     * Head yaw in degrees.
     */
    public final float yHeadRot;

    // -----------------------------------------------------------------------
    /**
     * Identifier of the Lua script associated with this entity.
     */
    public final String luaScriptId;

    /**
     * Flat array of animation parameter values sampled at the current
     * game moment. Empty if none were supplied.
     */
    public final double[] animationState;

    // -----------------------------------------------------------------------
    /** Game tick number at which this snapshot was taken. */
    public final long gameTick;

    /**
     * Partial tick fraction used for interpolation.
     */
    public final float partialTick;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    /**
     * Constructs an immutable entity snapshot by reading data from the
     * provided Minecraft {@link class_1297}.
     *
     * <p>Should be called on the thread that owns the entity. After
     * construction, the snapshot may be passed to any worker thread.
     *
     * @param entity        live Minecraft entity (non-null)
     * @param luaScriptId   Lua script identifier for this entity
     * @param animState     animation parameter array (may be {@code null})
     * @param gameTick      current logical tick
     * @param partialTick   interpolation fraction
     */
    public EntitySnapshot(
            class_1297 entity,
            String luaScriptId,
            double[] animState,
            long gameTick,
            float partialTick
    ) {
        // The entity is read only here and no reference to it is kept, so later changes to it
        // never show up in this snapshot. A null entity throws NullPointerException on this first
        // read.
        this.entityId   = entity.method_5628();
        this.entityUUID = entity.method_5845();

        // Position and rotations are read in one pass, so they come from the same moment of the
        // entity's state.
        this.x = entity.method_23317();
        this.y = entity.method_23318();
        this.z = entity.method_23321();

        this.yRot     = entity.method_36454();
        this.xRot     = entity.method_36455();
        this.yHeadRot = entity.method_5791();
        // The script id is stored as given; null is not rejected.
        this.luaScriptId = luaScriptId;

        // Defensive copy — only copy if array is non-null
        this.animationState = animState != null ? animState.clone() : new double[0];
        // gameTick and partialTick are stored unchecked; no range is enforced on the fraction.
        // After the line above, animationState is never null, and callers may rely on length 0
        // meaning no parameters.
        this.gameTick       = gameTick;
        this.partialTick    = partialTick;
    }

    // -----------------------------------------------------------------------
    // Utility
    // -----------------------------------------------------------------------

    @Override
    public String toString() {
        // The position is rounded to two decimals, e.g. 12.3456 prints as 12.35, using the default
        // locale's decimal separator. Rotations, script id and animation state are left out.
        return String.format("EntitySnapshot{id=%d, uuid=%s, pos=(%.2f, %.2f, %.2f), tick=%d}",
                entityId, entityUUID, x, y, z, gameTick);
    }
}
