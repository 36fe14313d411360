/*
 * Loads SLA log configuration from a classpath properties resource chosen by the config app name,
 * reading it once in the constructor. If the resource does not exist, no properties are kept and
 * isReadable returns false. Callers should check isReadable before getProperties, which otherwise
 * throws IllegalStateException. Read failures are logged and rethrown as SLALogConfigException.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Intended to be used as a strategy pattern on top of SLALogConfigProperties.
 * Attempts to find the classpath-configuration of NSP SLALog.
 * 
 *
 */
public class SLALogClasspathConfigFile implements SLALogConfigProperties {

	private static final Logger log = Logger.getLogger(SLALogClasspathConfigFile.class);

	private final String applicationName; // only used for logging
	private final String configAppName;
	private Properties properties;
	private URL configResourceURL;
	
	public SLALogClasspathConfigFile(String applicationName, String configAppName) {
		this.applicationName = applicationName;
		this.configAppName = configAppName;
		// The leading slash makes getResource search from the classpath root, so configAppName
		// "foo" resolves "/nspslalog-foo.properties". A null URL marks the file as absent.
		configResourceURL = getClass().getResource(getConfigPath(configAppName));
		readProperties(); 
	}

	@Override
	public Properties getProperties() {
		if (!isReadable()) {
			throw new IllegalStateException("Cannot read properties from non-readable ClasspathConfigFile");
		}
		return properties;
	}

	private void readProperties() {
		// An absent resource is not an error here; properties stays null.
		if (configResourceURL == null) {
			return;
		}
		
		Properties configProps = new Properties();
		InputStream configStream = null;
		try {
			configStream = configResourceURL.openStream();
			configProps.load(configStream);

		} catch (IOException e) {
			String message = "Caught " + IOException.class.getSimpleName() + " trying to read configuration properties from '" 
					+ configResourceURL.toExternalForm()
					+ "' (" + applicationName + ")";
			log.error(message, e);
			throw new SLALogConfigException(message, e);
		} finally { 
			// Runs on both success and failure, and close errors are dropped so they cannot
			// replace a load error.
			closeSilently(configStream);
		}

		log.info("Configuring NSP SLA Log from '" + configResourceURL.toExternalForm()
				+ "' (" + applicationName + ")");
		if (log.isDebugEnabled()) {

			for (Object key: configProps.keySet()) {
				log.debug(key + "=" + configProps.getProperty(key.toString()));
			}
		}

		// Assigned only after a complete, successful load.
		properties = configProps;
	}

	public boolean isReadable() {
		return configResourceURL != null;
	}

	private void closeSilently(InputStream configStream) {
		if (configStream != null) {
			try {
				configStream.close();
			} catch (IOException ignore) {
			}
		}
	}

	private String getConfigPath(String configAppName) {
		return "/nspslalog-" + configAppName + ".properties";
	}

}
