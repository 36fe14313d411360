/*
 * Minimal SLALogBackend for tests, named by its simple class name "ProperTestBackend"; configure
 * ignores its properties and log throws UnsupportedOperationException, an unchecked exception
 * rather than SLALogException.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;
import dk.ixdefen.nsp.slalog.api.SLALogger;

import java.util.List;
import java.util.Properties;

/**
 * Test backend named after its class; logging is not supported.
 */
class ProperTestBackend implements SLALogBackend {

    public String getName() {
        return getClass().getSimpleName();
    }

    public void log(SLALogger logger, List<SLALogItem> logItems) throws SLALogException {
        throw new UnsupportedOperationException("log");
    }

    public void configure(Properties props) {
    }
}
