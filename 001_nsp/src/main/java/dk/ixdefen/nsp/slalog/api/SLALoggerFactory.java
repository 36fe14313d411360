package dk.ixdefen.nsp.slalog.api;

import dk.ixdefen.nsp.slalog.impl.SLALoggerImpl;

/**
 * Handles instantiation of {@link SLALogger} instances.
 */
public class SLALoggerFactory {

	/**
	 * Returns a new SLALogger instance.
	 */
	public static SLALogger createSLALogger() {
		// Each call gives a new logger. No configuration is read and no backends are added here.
		return new SLALoggerImpl();
	}

}
