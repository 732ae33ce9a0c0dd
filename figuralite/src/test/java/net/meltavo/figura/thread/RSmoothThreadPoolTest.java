/*
 * Checks that the pool refuses getInstance before initialize and a second initialize, and runs
 * work on threads named rsmooth-worker-N.
 */
package net.meltavo.figura.thread;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RSmoothThreadPoolTest {

    @Test
    void initializesOnceAndRunsWorkOnNamedWorkers() throws Exception {
        // Holds only while nothing else in this JVM has initialized the pool.
        assertThrows(IllegalStateException.class, RSmoothThreadPool::getInstance);
        RSmoothThreadPool.initialize();
        assertThrows(IllegalStateException.class, RSmoothThreadPool::initialize);

        String worker = RSmoothThreadPool.getInstance().submit(() -> Thread.currentThread().getName()).get();
        assertTrue(worker.matches("rsmooth-worker-\\d+"), worker);
    }
}
