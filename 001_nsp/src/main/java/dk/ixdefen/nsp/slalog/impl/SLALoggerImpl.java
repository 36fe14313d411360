package dk.ixdefen.nsp.slalog.impl;

import commonj.work.Work;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;
import dk.ixdefen.nsp.slalog.api.SLALogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class SLALoggerImpl implements SLALogger {

    private static final Logger LOG = Logger.getLogger(SLALoggerImpl.class);

    /**
     * Both clocks are read together at construction; nanoToDate maps later nanoTime readings onto
     * wall-clock time through their difference.
     */
    public final transient long dateEpoch;
    public final transient long nanoEpoch;
    private ArrayList<SLALogBackend> backends;

    public SLALoggerImpl() {
        nanoEpoch = System.nanoTime();
        dateEpoch = new Date().getTime();

        this.backends = new ArrayList<>();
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
        return null;
    }


    public void addLogBackend(SLALogBackend logBackend) {
        this.backends.add(logBackend);
    }

    public List<Work> getLogProcessorWorkItems() {
        List<Work> result = new LinkedList<>();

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

        // Each backend gets its own single-item list. With no backends added, the item goes
        // nowhere.
        for (SLALogBackend backend : this.backends) {
            List<SLALogItem> itemList = new ArrayList<>(1);
            itemList.add(logItem);
            backend.log(this, itemList);
        }
    }
}
