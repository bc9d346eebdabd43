/*
 * Runs real threads against the TimeoutScheduler singleton: five delayed tasks under ids 2 and 3
 * or under their own identity, plus one immediate task, of which exactly three must run. A latch
 * waits for three runs, then a further pause shows that the cancelled and replaced tasks never
 * run.
 */
package com.torvalix.common.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** TimeoutScheduler: delayed tasks run once, a task scheduled under a pending key replaces it, cancel drops it. */
public class TimeoutSchedulerTest {

    /**
     * Copy-on-write, so worker threads can append while the test thread reads.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    private Runnable task(final String name, final CountDownLatch done) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
                done.countDown();
            }
        };
    }

    @Test
    public void runsReplacesAndCancelsDelayedTasks() throws Exception {
        TimeoutScheduler scheduler = TimeoutScheduler.getInstance();
        CountDownLatch done = new CountDownLatch(3);
        scheduler.schedule(2, 100, task("replaced", done));
        // Same id 2, so this replaces the 100 ms task, which must never run.
        scheduler.schedule(2, 200, task("search timeout", done));
        scheduler.schedule(3, 100, task("cancelled by id", done));
        scheduler.cancel(3);
        Runnable own = task("cancelled by itself", done);
        scheduler.schedule(own, 100);
        scheduler.cancel(own);
        scheduler.schedule(task("by itself", done), 150);
        scheduler.execute(task("now", done));
        assertTrue(done.await(2, TimeUnit.SECONDS));
        // An extra 300 ms gives any task that wrongly survived time to run late and show up in the
        // list.
        Thread.sleep(300);
        // The task run now has no delay, so it is expected ahead of the 150 ms and 200 ms tasks.
        assertEquals("now", ran.get(0));
        Collections.sort(ran);
        assertEquals("[by itself, now, search timeout]", ran.toString());
    }
}
