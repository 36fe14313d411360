package dk.ixdefen.nsp.slalog.api;

import dk.ixdefen.nsp.slalog.impl.SLALoggerImpl;

/**
 * Handles instantiation of {@link SLALogger} instances.
 * This class is intended to create SLALogger objects rather than create it directly, in order to
 * minimize dependencies.
 */
public class SLALoggerFactory {

	/**
	 * Returns a new SLALogger instance.
	 */
	public static SLALogger createSLALogger() {
		// Each call gives a new logger. No configuration is read and no backends are added here.
		return new SLALoggerImpl();
	}

	/**
	 * Get the root SLA logger, the same instance on every call
	 * @return The root SLA logger
	 */
	public static SLALogger getRootSLALogger() {
		return SLALoggerImpl.getRootLogger();
	}

}
