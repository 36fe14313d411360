package dk.ixdefen.nsp.slalog.impl;

import commonj.work.Work;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;
import dk.ixdefen.nsp.slalog.api.SLALogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Logger;

public class SLALoggerImpl implements SLALogger {

    private static final Logger LOG = Logger.getLogger(SLALoggerImpl.class);

    /** Items waiting for one backend at most; more are dropped for that backend */
    private static final int LOG_QUEUE_CAPACITY = 10000;
    /** Pause of a log processor between two runs */
    private static final long LOG_PROCESSOR_PAUSE_MILLIS = 1000;

    private static final SLALoggerImpl ROOT_LOGGER = new SLALoggerImpl();

    /**
     * Both clocks are read together at construction; nanoToDate maps later nanoTime readings onto
     * wall-clock time through their difference.
     */
    public final transient long dateEpoch;
    public final transient long nanoEpoch;
    private ArrayList<SLALogBackend> backends;
    /** Stored items not yet processed, one bounded queue per backend */
    private Map<SLALogBackend, ArrayBlockingQueue<SLALogItemImpl>> logQueues;

    public SLALoggerImpl() {
        nanoEpoch = System.nanoTime();
        dateEpoch = new Date().getTime();

        this.backends = new ArrayList<>();
        this.logQueues = new HashMap<>();
    }

    // Converts a System.nanoTime() value to a Date, relative to the time this logger was created
    public Date nanoToDate(long nanoTime) {
        if (nanoTime < 0) {
            throw new IllegalArgumentException("Must supply nanotime >= 0 (" + nanoTime + " supplied, epoch " + nanoEpoch + ")");
        }

        long offset = nanoTime - nanoEpoch;
        // Nanoseconds to milliseconds: a reading 2,500,000,000 ns after nanoEpoch gives dateEpoch
        // + 2500 ms.
        return new Date(dateEpoch + (offset / 1000000));
    }
    
    public static SLALogger getRootLogger() {
        return ROOT_LOGGER;
    }


    public void addLogBackend(SLALogBackend logBackend) {
        this.logQueues.put(logBackend, new ArrayBlockingQueue<SLALogItemImpl>(LOG_QUEUE_CAPACITY));
        this.backends.add(logBackend);
    }

    public List<Work> getLogProcessorWorkItems() {
        List<Work> result = new LinkedList<>();
        for (SLALogBackend backend : this.backends) {
            result.add(new LogProcessor(backend, this.logQueues.get(backend)));
        }

        return result;
    }

    public SLALogItem createLogItem(String logPoint, String logUniqId) {
        SLALogItemImpl logItem = new SLALogItemImpl(logPoint, logUniqId, this);
        logItem.setStartTimeNanos(System.nanoTime());

        return logItem;
    }

    void store(SLALogItemImpl logItem)
            throws SLALogException {

        // Zero means no end time was set; an end time set explicitly is kept.
        if (logItem.getEndTimeNanos() == 0) {
            logItem.setEndTimeNanos(System.nanoTime());
        }

        // Each backend gets the item on its own queue, and its log processor delivers it later.
        // A full queue drops the item for that backend. With no backends added, the item goes
        // nowhere.
        for (SLALogBackend backend : this.backends) {
            if (!this.logQueues.get(backend).offer(logItem)) {
                LOG.warn("SLA log queue of backend " + backend.getName() + " is full, dropping log item " + logItem.getLogPoint());
            }
        }
    }

    /**
     * Hands everything now on the queue to the backend as one batch. Errors from the backend are
     * logged, not rethrown.
     */
    public void processLog(SLALogBackend logBackend, ArrayBlockingQueue<SLALogItemImpl> logQueue) {
        List<SLALogItem> batch = new ArrayList<>(logQueue.size());
        logQueue.drainTo(batch);
        if (batch.isEmpty()) {
            return;
        }

        try {
            logBackend.log(this, batch);
        } catch (SLALogException e) {
            LOG.error("Could not log " + batch.size() + " SLA log items to backend " + logBackend.getName(), e);
        }
    }

    /**
     * Work that delivers the queued items of one backend, for the life of the application.
     */
    public class LogProcessor implements Work {

        private final SLALogBackend logBackend;
        private final ArrayBlockingQueue<SLALogItemImpl> logQueue;
        private volatile boolean released;

        LogProcessor(SLALogBackend logBackend, ArrayBlockingQueue<SLALogItemImpl> logQueue) {
            this.logBackend = logBackend;
            this.logQueue = logQueue;
        }

        /** Process the queue of the backend once */
        public void runOnce() {
            processLog(logBackend, logQueue);
        }

        public void run() {
            while (!released) {
                runOnce();
                try {
                    Thread.sleep(LOG_PROCESSOR_PAUSE_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        public boolean isDaemon() {
            return true;
        }

        public void release() {
            released = true;
        }
    }
}
