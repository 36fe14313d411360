package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

import java.io.File;

import org.apache.log4j.Logger;

public class SLALogConfigDirectoryImpl implements SLALogConfigDirectory {
	private static final Logger logger = Logger.getLogger(SLALogConfigDirectoryImpl.class);
	
	private static final String FILE_SEP = System.getProperty("file.separator");
	
	/** use catalina.home to find tomcat configuration */
	public static final String CATALINA_HOME_KEY = "catalina.home";
	/**
	 * These system properties are read once, when the class loads, so setting them later does not
	 * affect new instances.
	 */
	private static final String catalinaHome = System.getProperty(CATALINA_HOME_KEY);
	
	/** System property to specify the location of the nspslalog config dir directly */
	public static final String DK_SDSD_NSP_SLALOG_CONFIG_DIR_KEY="dk.ixdefen.nsp.slalog.config.dir";
	private static final String userSpecifiedConfigDir=System.getProperty(DK_SDSD_NSP_SLALOG_CONFIG_DIR_KEY);
	
	
	private File configDirectory;
	private String configDirPath;
	
	/** Define the SLALogConfigDirectory.
	 * The location of the confiugration property files, log4j and nspslalog is determined
	 * either by system property 'dk.ixdefen.nsp.slalog.config.dir' for explicit setting of the directory
	 * or found below system property 'catalina.home', /conf/<config file>
	 * if neither system property is set, no directory is defined
	 *
	 */
	public SLALogConfigDirectoryImpl()
	{
		configDirectory=getConfigDirectory();
	}
	
	/**
	 * Takes the directory directly and bypasses both system properties. The argument must not be
	 * null.
	 */
	protected SLALogConfigDirectoryImpl( File configDirectory )
	{
		this.configDirectory = configDirectory;
		configDirPath = configDirectory.getAbsolutePath();
	}
	
	/** 
	 *  Determine the configuration directory from system property "dk.ixdefen.nsp.slalog.config.dir" or "catalina.home".
	 *  Note: if system property "dk.ixdefen.nsp.slalog.config.dir" is set to non-null, the property "catalina.home" is ignored.
	 * 
	 * The configuration directory is used as default directory for 
	 * log4j configuration file log4j-nspslalog.properties and nspslalog configuration files nspslalog-<appName>.properties.
	 * 
	 * @return The configuration directory, or null if neither system property is set.
	 */
	private File getConfigDirectory()
	{
		if (userSpecifiedConfigDir != null)
		{
			// The explicit property wins over catalina.home even if its directory does not exist;
			// there is no fallback.
			configDirPath = userSpecifiedConfigDir + FILE_SEP;
		} 
		else if (catalinaHome != null)
		{
			// For example, catalina.home=/opt/tomcat gives /opt/tomcat/conf/.
			configDirPath = catalinaHome + FILE_SEP+"conf"+ FILE_SEP;
		}
		
		// configDirPath stays null when neither property is set, and verifyValid uses this to pick
		// its message.
		if (configDirPath == null)
		{
			return null;
		}
		else
		{
			return new File(configDirPath);
		}
	}

	
	@Override
	public boolean isValidDir() {
		if (configDirectory != null && configDirectory.exists() && configDirectory.isDirectory())
		{
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getDirectory() {
		// Always ends with the separator so callers can append a file name.
		return configDirectory.getAbsolutePath() + FILE_SEP;
	}

	
	@Override
	public void verifyValid() {
		if (!isValidDir()) {
			String message;
			if (configDirPath == null) {
				message = "Config directory not defined, set System property " + DK_SDSD_NSP_SLALOG_CONFIG_DIR_KEY + " or " + CATALINA_HOME_KEY + " to directory containing configuration";
			} else {
				message = "Config directory " + this.configDirPath + " does not exist or is not a readable directory";
			}
			logger.fatal(message);
			throw new SLALogConfigException(message);
		}
	}

	@Override
	public String toString() {
		// Checking first keeps toString usable in log messages when no directory was found.
		if (!isValidDir())
		{
			return "(invalid config directory)";
		}
		else
		{
			return configDirectory.getAbsolutePath();
		}
	}

}
