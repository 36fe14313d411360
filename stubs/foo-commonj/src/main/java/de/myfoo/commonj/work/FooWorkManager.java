/*
 * Stand-in for Foo-CommonJ, which the Maven registry does not serve. Written for this project from
 * its callers: a commonj WorkManager that runs each scheduled Work on a ThreadPool.
 */
package de.myfoo.commonj.work;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import de.myfoo.commonj.util.ThreadPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

public class FooWorkManager implements WorkManager {

    private final ThreadPool threadPool;
    private final AtomicLong scheduled = new AtomicLong();

    public FooWorkManager(ThreadPool threadPool) {
        this.threadPool = threadPool;
    }

    public WorkItem schedule(Work work) {
        return schedule(work, null);
    }

    public WorkItem schedule(Work work, WorkListener listener) {
        if (work == null) {
            throw new IllegalArgumentException("Cannot schedule null work");
        }
        FooWorkItem workItem = new FooWorkItem(work, listener);
        workItem.setStatus(WorkEvent.WORK_ACCEPTED, null);
        try {
            threadPool.execute(workItem);
        } catch (RejectedExecutionException e) {
            workItem.setStatus(WorkEvent.WORK_REJECTED, new WorkException(e));
        }
        return workItem;
    }

    public synchronized boolean waitForAll(Collection workItems, long timeout_ms) throws InterruptedException {
        long deadline = deadline(timeout_ms);
        while (finished(workItems).size() < workItems.size()) {
            if (!await(deadline)) {
                return false;
            }
        }
        return true;
    }

    public synchronized Collection waitForAny(Collection workItems, long timeout_ms) throws InterruptedException {
        long deadline = deadline(timeout_ms);
        Collection<WorkItem> finished = finished(workItems);
        while (finished.isEmpty() && await(deadline)) {
            finished = finished(workItems);
        }
        return finished;
    }

    private static long deadline(long timeout_ms) {
        return timeout_ms == INDEFINITE ? Long.MAX_VALUE : System.currentTimeMillis() + timeout_ms;
    }

    /** Waits for a status change until the deadline; false once it has passed. */
    private boolean await(long deadline) throws InterruptedException {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
            return false;
        }
        wait(left);
        return true;
    }

    private static Collection<WorkItem> finished(Collection<?> workItems) {
        Collection<WorkItem> finished = new ArrayList<WorkItem>();
        for (Object item : workItems) {
            int status = ((WorkItem) item).getStatus();
            if (status == WorkEvent.WORK_COMPLETED || status == WorkEvent.WORK_REJECTED) {
                finished.add((WorkItem) item);
            }
        }
        return finished;
    }

    private class FooWorkItem implements WorkItem, Runnable {

        private final Work work;
        private final WorkListener listener;
        private final long sequence = scheduled.incrementAndGet();
        private volatile int status;

        FooWorkItem(Work work, WorkListener listener) {
            this.work = work;
            this.listener = listener;
        }

        public void run() {
            setStatus(WorkEvent.WORK_STARTED, null);
            WorkException failure = null;
            try {
                work.run();
            } catch (RuntimeException e) {
                failure = new WorkException(e);
                throw e;
            } finally {
                setStatus(WorkEvent.WORK_COMPLETED, failure);
            }
        }

        void setStatus(final int type, final WorkException exception) {
            synchronized (FooWorkManager.this) {
                status = type;
                FooWorkManager.this.notifyAll();
            }
            if (listener == null) {
                return;
            }
            WorkEvent event = new WorkEvent() {
                public int getType() {
                    return type;
                }

                public WorkItem getWorkItem() {
                    return FooWorkItem.this;
                }

                public WorkException getException() {
                    return exception;
                }
            };
            switch (type) {
                case WorkEvent.WORK_ACCEPTED: listener.workAccepted(event); break;
                case WorkEvent.WORK_REJECTED: listener.workRejected(event); break;
                case WorkEvent.WORK_STARTED: listener.workStarted(event); break;
                default: listener.workCompleted(event);
            }
        }

        public Work getResult() {
            return work;
        }

        public int getStatus() {
            return status;
        }

        /** Orders work items by the time they were scheduled. */
        public int compareTo(Object other) {
            return Long.compare(sequence, ((FooWorkItem) other).sequence);
        }
    }
}
