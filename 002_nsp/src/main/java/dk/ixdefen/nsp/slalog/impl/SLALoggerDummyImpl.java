package dk.ixdefen.nsp.slalog.impl;

import commonj.work.Work;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * A logger that does nothing: stored items are dropped, backends are ignored and no processors are
 * returned, so nothing is ever logged.
 */
public class SLALoggerDummyImpl extends SLALoggerImpl {

    @Override
    void store(SLALogItemImpl logItem) throws SLALogException {
    }

    @Override
    public void addLogBackend(SLALogBackend logBackend) {
    }

    @Override
    public List<Work> getLogProcessorWorkItems() {
        return new ArrayList<Work>();
    }

    @Override
    public void processLog(SLALogBackend logBackend, ArrayBlockingQueue<SLALogItemImpl> logQueue) {
    }
}
