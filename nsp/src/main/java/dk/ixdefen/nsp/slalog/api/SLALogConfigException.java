package dk.ixdefen.nsp.slalog.api;

/**
 * Describes an error in the configuration of sla logging, e.g. a backend class that cannot be instantiated
 */

public class SLALogConfigException extends RuntimeException {

	/**
	 * Unchecked, so configuration failures can leave constructors and getConfiguredInstance
	 * without being declared.
	 */
	public SLALogConfigException(String message) {
		super(message);
	}
	
	public SLALogConfigException(String message, Throwable wrappedException) {
		super(message, wrappedException);
	}
}
