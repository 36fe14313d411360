/*
 * Stand-in for Foo-CommonJ, which the Maven registry does not serve. Written for this project from
 * its callers: a commonj WorkManager that runs each scheduled Work on a ThreadPool.
 * Only schedule(Work) and the item's status are used by the project; the rest is not supported.
 */
package de.myfoo.commonj.work;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import de.myfoo.commonj.util.ThreadPool;

import java.util.Collection;
import java.util.concurrent.RejectedExecutionException;

public class FooWorkManager implements WorkManager {

    private final ThreadPool threadPool;

    public FooWorkManager(ThreadPool threadPool) {
        this.threadPool = threadPool;
    }

    public WorkItem schedule(Work work) {
        if (work == null) {
            throw new IllegalArgumentException("Cannot schedule null work");
        }
        FooWorkItem workItem = new FooWorkItem(work);
        try {
            threadPool.execute(workItem);
        } catch (RejectedExecutionException e) {
            workItem.status = WorkEvent.WORK_REJECTED;
        }
        return workItem;
    }

    public WorkItem schedule(Work work, WorkListener listener) {
        throw new UnsupportedOperationException();
    }

    public boolean waitForAll(Collection workItems, long timeout_ms) {
        throw new UnsupportedOperationException();
    }

    public Collection waitForAny(Collection workItems, long timeout_ms) {
        throw new UnsupportedOperationException();
    }

    private static class FooWorkItem implements WorkItem, Runnable {

        private final Work work;
        private volatile int status = WorkEvent.WORK_ACCEPTED;

        FooWorkItem(Work work) {
            this.work = work;
        }

        public void run() {
            status = WorkEvent.WORK_STARTED;
            try {
                work.run();
            } finally {
                status = WorkEvent.WORK_COMPLETED;
            }
        }

        public Work getResult() {
            return work;
        }

        public int getStatus() {
            return status;
        }

        public int compareTo(Object other) {
            throw new UnsupportedOperationException();
        }
    }
}
