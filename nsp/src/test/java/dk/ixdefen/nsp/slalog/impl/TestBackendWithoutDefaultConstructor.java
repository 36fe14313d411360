/*
 * A no-op SLALogBackend whose only constructor takes a name, so anything that builds backends
 * through a no-argument constructor fails on it; log and configure ignore their arguments.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;
import dk.ixdefen.nsp.slalog.api.SLALogger;

import java.util.List;
import java.util.Properties;

/**
 * Test backend without a no-arg constructor, so BackendInstantiator cannot instantiate it.
 */
public class TestBackendWithoutDefaultConstructor implements SLALogBackend {

    private final String name;

    /**
     * Stores the name exactly as given, null included, for getName to return.
     */
    public TestBackendWithoutDefaultConstructor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void log(SLALogger logger, List<SLALogItem> logItems) throws SLALogException {
    }

    public void configure(Properties props) {
    }
}
