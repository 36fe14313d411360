package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Inspects a set of configuration properties and instantiates the configured SLALogBackends.
 * Any property with a key starting with "nspslalog.backend" is taken to be a SLALogBackend, with the value as a class name. 
 * All properties are passed to the backends for their configuration. 
 */

public class BackendInstantiator {
	
	/** Shorthand property to trigger log4j logging of the SLA log data **/
	public final static String NSPSLALOG_LOG4J_CONFIGURE_KEY = "nspslalog.log4j.configure";
	/**
	 * Matched with startsWith, so any key beginning with this text counts, e.g.
	 * "nspslalog.backend.1" and also "nspslalog.backendX".
	 */
	public final static String NSPSLALOG_BACKEND_CLASS_PREFIX = "nspslalog.backend";
	
	private Properties configProps;

	/**
	 * Construct a {@link BackendInstantiator}.
	 * 
	 * @param configProps SLA Logging properties that configure the backends, including {@link #NSPSLALOG_BACKEND_CLASS_PREFIX} properties 
	 * that specify the backends that should be instantiated.
	 */
	public BackendInstantiator(Properties configProps) {
		this.configProps = configProps;
		
		// Runs before instantiateBackends so the added entry is picked up. It writes into the
		// Properties object passed in.
		processPropertyShorthands();
	}
	
	/**
	 * Configure and instantiate the backends.
	 * 
	 * @return the instantiated and configured backends
	 */
	public List<SLALogBackend> instantiateBackends()
	{
		
		// Instantiate backend classes
		List<SLALogBackend> backends = new ArrayList<SLALogBackend>();
		// Properties iteration order is unspecified, so backends are created and configured in no
		// fixed order.
		for (Map.Entry<Object, Object> entry : configProps.entrySet()) {
			String key = (String) entry.getKey();
			if (key.startsWith(NSPSLALOG_BACKEND_CLASS_PREFIX)) {
				String className = (String) entry.getValue();
				Object instantiatedBackend;
				try {
					// The class needs an accessible no-arg constructor. Each failure becomes an
					// SLALogConfigException naming the property key.
					instantiatedBackend = Class.forName(className).newInstance();
				} catch (ClassNotFoundException e) {
					throw new SLALogConfigException("Could not find class " + className + " to instantiate for classname found as value of property " + key);
				} catch (InstantiationException e) {
					throw new SLALogConfigException("Could not instantiate class " + className + " found as value of property " + key + ". Make sure the class has an accessible default (0-arg) constructor", e);
				} catch (IllegalAccessException e) {
					throw new SLALogConfigException("Not allowed to instantiate class " + className + " found as value of property " + key, e);
				}

				if (instantiatedBackend instanceof SLALogBackend) {
					SLALogBackend backend = (SLALogBackend) instantiatedBackend;
					backends.add(backend);
				} else {
					throw new SLALogConfigException("Instantiated class " + className + " found as value of property " + key + ", but the class does not implement interface " + SLALogBackend.class.getCanonicalName());
				}
			}
		}
		
		// Configure backends
		for (SLALogBackend backend : backends)
		{
			// Configuration starts only after every class was instantiated, so one bad class name
			// fails the whole set before any backend is configured.
			backend.configure(configProps);
		}

		return backends;
	}

	/** Adds "shorthand properties" tot config properties for common/known backends
	 *  Specifically, "nspslalog.log4j.configure" will add backend "Log4JSLALogBackend"
	 */
	private void processPropertyShorthands() {
		// Only "true", in any case, enables this. A missing or other value leaves the properties
		// unchanged.
		if (Boolean.parseBoolean(configProps.getProperty(NSPSLALOG_LOG4J_CONFIGURE_KEY)))
		{
			// The fixed key overwrites any backend already configured as "nspslalog.backend.0".
			configProps.setProperty("nspslalog.backend.0", Log4JSLALogBackend.class.getCanonicalName());
		}
	}
	
	
	
}
