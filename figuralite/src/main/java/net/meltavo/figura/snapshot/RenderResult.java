package net.meltavo.figura.snapshot;

/**
 * Immutable result produced by a worker thread after computing one animation
 * frame for a given entity.
 *
 * <p>Thread-safety: all fields are final and arrays are defensive copies;
 * safe to pass from the worker thread back to the main thread without
 * additional synchronization.
 *
 * @see EntitySnapshot
 */
public final class RenderResult {

    // -----------------------------------------------------------------------
    /**
     * Entity ID this result applies to.
     */
    public final int entityId;

    /**
     * Game tick this result was computed for.
     */
    public final long computedForTick;

    // -----------------------------------------------------------------------
    /**
     * Root transform matrix (4×4, 16 floats).
     */
    public final float[] rootTransformMatrix;

    /**
     * Flat per-bone transform data.
     */
    public final float[] boneTransforms;

    /**
     * Number of bones represented in {@link #boneTransforms}.
     */
    public final int boneCount;

    /**
     * Whether this result was successfully computed.
     * {@code false} means the worker encountered an error.
     */
    public final boolean success;

    /** Human-readable error message if {@link #success} is false, else null. */
    public final String errorMessage;

    // -----------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------

    /**
     * Constructs a successful render result.
     *
     * @param entityId            entity this result belongs to
     * @param computedForTick     tick snapshot the result was computed from
     * @param rootTransformMatrix 16-element root matrix (may be {@code null} → all zeros)
     * @param boneTransforms      flat array of bone matrices (may be {@code null} → empty)
     * @param boneCount           number of bones encoded in {@code boneTransforms}
     */
    public RenderResult(
            int entityId,
            long computedForTick,
            float[] rootTransformMatrix,
            float[] boneTransforms,
            int boneCount
    ) {
        this.entityId        = entityId;
        this.computedForTick = computedForTick;
        // Defensive copies — prevent external mutation sharing the same array
        this.rootTransformMatrix = rootTransformMatrix != null
                ? rootTransformMatrix.clone()
                : new float[16];
        // A null bone array becomes a zero-length array, so boneTransforms is never null.
        this.boneTransforms = boneTransforms != null
                ? boneTransforms.clone()
                : new float[0];
        // boneCount is stored as given and is not derived from or checked against
        // boneTransforms.length.
        this.boneCount    = boneCount;
        this.success      = true;
        this.errorMessage = null;
    }

    /**
     * Constructs a failure result with an error message, signalled as success=false.
     * The root matrix is the identity and no bones are included.
     *
     * @param entityId        entity this result belongs to
     * @param computedForTick tick the failed computation was based on
     * @param errorMessage    reason for failure
     */
    public RenderResult(int entityId, long computedForTick, String errorMessage) {
        // A failure result builds its own arrays, so nothing needs copying. errorMessage may
        // itself be null, so test success rather than the message.
        this.entityId            = entityId;
        this.computedForTick     = computedForTick;
        // A failure gets the identity matrix, while the success constructor falls back to an
        // all-zero matrix when passed null.
        this.rootTransformMatrix = identityMatrix();
        this.boneTransforms      = new float[0];
        this.boneCount           = 0;
        this.success             = false;
        this.errorMessage        = errorMessage;
    }

    // -----------------------------------------------------------------------
    // Utility
    // -----------------------------------------------------------------------

    private static float[] identityMatrix() {
        // Each call returns a new array, so failure results never share a matrix that one of them
        // could change.
        float[] m = new float[16];
        // The diagonal indices are 5*i for i = 0..3, which gives the identity in both row-major
        // and column-major order.
        m[0] = 1f; m[5] = 1f; m[10] = 1f; m[15] = 1f;
        return m;
    }

    @Override
    public String toString() {
        // The matrices and errorMessage are left out; only counts and flags are printed.
        return String.format(
                "RenderResult{entityId=%d, tick=%d, success=%b, bones=%d}",
                entityId, computedForTick, success, boneCount);
    }
}
