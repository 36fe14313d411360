package dk.ixdefen.nsp.slalog.api;

import dk.ixdefen.nsp.slalog.impl.SLALoggerImpl;

/**
 * This class is intended to create SLALogger objects rather than create it directly, in order to
 * minimize dependencies.
 */
public class SLALoggerFactory {

    /**
     * Create a SLALogger
     */
    public static SLALogger createSLALogger() {
        // Returns a new instance on every call, unlike getRootSLALogger.
        return new SLALoggerImpl();
    }

    /**
     * Get the root SLA logger
     * @return The root SLA logger
     */
    public static SLALogger getRootSLALogger() {
        return SLALoggerImpl.getRootLogger();
    }

}
