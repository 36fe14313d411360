/*
 * Stand-in for Foo-CommonJ, which the Maven registry does not serve. Written for this project from
 * its callers: a java.util.concurrent thread pool whose threads never keep the JVM alive.
 */
package de.myfoo.commonj.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool extends ThreadPoolExecutor {

    private static final ThreadFactory DAEMON_THREADS = runnable -> {
        Thread thread = new Thread(runnable, "foo-commonj-worker");
        thread.setDaemon(true);
        return thread;
    };

    /**
     * @param minThreads threads kept when idle
     * @param maxThreads threads at most
     * @param queueLength work waiting for a thread at most; more is rejected
     */
    public ThreadPool(int minThreads, int maxThreads, int queueLength) {
        super(minThreads, maxThreads, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(queueLength), DAEMON_THREADS);
    }
}
