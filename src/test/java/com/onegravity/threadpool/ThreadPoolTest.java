/*
 * A one-slot pool runs a job that records its thread and throws, the test waits for that thread to
 * end, then checks that a second job still runs within five seconds.
 */
package com.onegravity.threadpool;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadPoolTest {

	@Test
	public void aJobThatThrowsLeavesRoomForTheNextOne() throws InterruptedException {
		ThreadPool pool = new ThreadPool(1, 10);
		final Thread[] worker = new Thread[1];
		pool.run(new Runnable() {
			@Override
			public void run() {
				worker[0] = Thread.currentThread();
				throw new IllegalStateException("job failed");
			}
		});
		long end = System.currentTimeMillis() + 5000;
		while (worker[0] == null && System.currentTimeMillis() < end) Thread.sleep(5);
		// Waiting for the throwing job's thread ensures the failure has fully happened before the
		// next job is submitted.
		worker[0].join(5000);

		final CountDownLatch done = new CountDownLatch(1);
		pool.run(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		// Fails if the second job never ran.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		pool.shutdown();
	}
}
