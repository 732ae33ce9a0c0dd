package net.meltavo.figura.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread pool manager for R.Smooth animation computation.
 *
 * Uses (CPU cores - 1) threads, clamped to a minimum of 1 and maximum of 4.
 * Threads are daemon threads named "rsmooth-worker-N" for easy identification
 * in thread dumps and profilers.
 */
public final class RSmoothThreadPool {
    private static final Logger LOGGER = LoggerFactory.getLogger("RSmoothThreadPool");

    /**
     * This is set once by initialize() and never cleared, even after shutdown().
     */
    private static RSmoothThreadPool INSTANCE;

    private final ExecutorService executor;

    // Configuration constants
    private static final int MIN_THREADS = 1;
    private static final int MAX_THREADS = 4;
    private static final long SHUTDOWN_TIMEOUT_MS = 5_000;

    private RSmoothThreadPool() {
        int cpuCores = Runtime.getRuntime().availableProcessors();
        // Worked example: 8 cores gives min(4, 7) = 4 workers, 3 cores gives 2, and 1 core gives
        // max(1, 0) = 1.
        int workerThreads = Math.max(MIN_THREADS, Math.min(MAX_THREADS, cpuCores - 1));

        LOGGER.info("[RSmooth] Initializing thread pool — CPU cores: {}, worker threads: {}", cpuCores, workerThreads);

        // Core and max sizes are equal and core threads do not time out by default, so the pool
        // stays at workerThreads. Threads are started lazily as tasks arrive.
        this.executor = new ThreadPoolExecutor(
            workerThreads,              // core pool size
            workerThreads,              // max pool size (fixed pool)
            0L,                         // keep-alive time (not used for fixed pool)
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), // unbounded task queue
            new RSmoothThreadFactory()
        );
    }

    /**
     * Initialize the global thread pool.
     * Must be called once during mod initialization.
     *
     * @throws IllegalStateException if already initialized
     */
    public static synchronized void initialize() {
        // Because this method is synchronized, concurrent calls cannot both build a pool; every
        // call after the first throws.
        if (INSTANCE != null) {
            throw new IllegalStateException("[RSmooth] ThreadPool already initialized!");
        }

        INSTANCE = new RSmoothThreadPool();
        LOGGER.info("[RSmooth] Thread pool ready.");
    }

    /**
     * Get the global instance.
     *
     * @return The thread pool instance
     * @throws IllegalStateException if not initialized
     */
    public static RSmoothThreadPool getInstance() {
        // Calling this before initialize() throws instead of returning null.
        if (INSTANCE == null) {
            throw new IllegalStateException("[RSmooth] ThreadPool not initialized! Call initialize() first.");
        }
        return INSTANCE;
    }

    /**
     * Submit a callable task for asynchronous execution.
     *
     * @param task Callable to execute
     * @param <T> Return type of the task
     * @return Future representing the pending result
     */
    public <T> Future<T> submit(Callable<T> task) {
        // An exception thrown by the task is captured in the returned Future and is neither logged
        // nor rethrown here. It surfaces only through Future.get().
        return executor.submit(task);
    }

    /**
     * Submit a runnable task for asynchronous execution.
     *
     * @param task Runnable to execute
     * @return Future representing the pending completion
     */
    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    /**
     * Gracefully shuts down the thread pool.
     * Waits up to {@link #SHUTDOWN_TIMEOUT_MS} milliseconds for tasks to complete.
     * Forces shutdown if the timeout is exceeded.
     */
    public void shutdown() {
        LOGGER.info("[RSmooth] Shutting down thread pool...");

        // After this, submit() throws RejectedExecutionException. Queued tasks still run because
        // the queue is unbounded and never drops work.
        executor.shutdown();

        try {
            if (!executor.awaitTermination(SHUTDOWN_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                LOGGER.warn("[RSmooth] Thread pool did not terminate in time — forcing shutdown.");
                // shutdownNow interrupts running workers and discards queued tasks that have not
                // started.
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            LOGGER.error("[RSmooth] Thread pool shutdown interrupted!", e);
            executor.shutdownNow();
            // The interrupt flag is restored so code further up the caller's stack still sees the
            // interruption.
            Thread.currentThread().interrupt();
        }

        LOGGER.info("[RSmooth] Thread pool shut down.");
    }

    /**
     * Check if the pool has been shut down.
     *
     * @return true if shutdown() or shutdownNow() has been called
     */
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    /**
     * Custom ThreadFactory for consistent thread naming and configuration.
     */
    private static final class RSmoothThreadFactory implements ThreadFactory {
        /**
         * The counter starts at 1, so names run rsmooth-worker-1, -2, and so on. Being atomic, it
         * keeps names unique even if threads are created concurrently.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "rsmooth-worker-" + threadNumber.getAndIncrement());
            thread.setDaemon(true); // Don't prevent JVM shutdown
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }
}
