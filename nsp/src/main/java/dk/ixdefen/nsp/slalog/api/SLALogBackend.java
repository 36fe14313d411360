package dk.ixdefen.nsp.slalog.api;

import java.util.List;
import java.util.Properties;

/**
 * Storage backend for log data. 
 * A backend is stored and logged to individually.
 * 
 *
 */
public interface SLALogBackend {

	/**
	 * Get a name to identify this log backend, e.g. in error messages.
	 */
	public String getName();

	

	/**
	 * Post a batch of log items to this storage backend.
	 * The backend may optimize the logging of a batch together, e.g. by using a transaction.
	 * 
	 * Errors while logging should be signalled by throwing an exception.
	 */
	public void log(SLALogger sloLogger, List<SLALogItem> batch) throws SLALogException;
	

	/**
     * Configure this SLALogBackend with the SLA log configuration properties.
     * 
     * @param configProps the configuration.
     */
	public void configure(Properties configProps);
	
}
