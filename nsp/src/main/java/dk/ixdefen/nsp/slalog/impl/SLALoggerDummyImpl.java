/*
 * Logger that throws everything away. Stored items go nowhere, added backends are ignored and no
 * processor work is returned. createLogItem is inherited, so items are still made and timed.
 */
package dk.ixdefen.nsp.slalog.impl;

import commonj.work.Work;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class SLALoggerDummyImpl extends SLALoggerImpl {

    @Override
    void store(SLALogItemImpl logItem)
            throws SLALogException {
        // dev null, /dev/null
    }

    @Override
    public void addLogBackend(SLALogBackend logBackend) {
        // dev null, /dev/null
    }

    /**
     * An empty list, so a caller that schedules these work items starts nothing.
     */
    @Override
    public List<Work> getLogProcessorWorkItems() {
        // dev null, /dev/null
        return new ArrayList<Work>();
    }

    @Override
    public void processLog(SLALogBackend logBackend,
                           ArrayBlockingQueue<SLALogItemImpl> logQueue) {
        // dev null, /dev/null
    }
}
