package dk.ixdefen.nsp.slalog.api;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkItem;
import commonj.work.WorkManager;

import dk.ixdefen.nsp.slalog.impl.BackendInstantiator;
import dk.ixdefen.nsp.slalog.impl.SLALogClasspathConfigFile;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigDirectory;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigDirectoryImpl;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigDirectoryNullImpl;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigFile;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigProperties;
import dk.ixdefen.nsp.slalog.impl.SLALogDefaultConfigProperties;
import dk.ixdefen.nsp.slalog.impl.SLALoggerDummyImpl;
import dk.ixdefen.nsp.slalog.impl.SLALoggerImpl;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * A process-wide singleton that builds the SLALogger from configuration properties and their
 * backends.
 */
public class SLALogConfig {
	/** Name of log4j configuration file to be read from configuration directory */
	public static final String LOG4J_PROPS_FILE="log4j-nspslalog.properties";
	
	/** Prefix and suffix of nspslalog configuration file, e.g. "nspslalog-" + appShortname + ".properties" */
	public static final String CONFIG_PROPS_FILE_PREFIX="nspslalog-";
	public static final String CONFIG_PROPS_FILE_SUFFIX=".properties";
	
	private static final Logger log = Logger.getLogger(SLALogConfig.class);
	
	
	/**
	 * Whichever getConfiguredInstance call runs first decides this; arguments of later calls are
	 * ignored.
	 */
	private static SLALogConfig instance;
	/**
	 * This stays a dummy until configure() replaces it with an SLALoggerImpl carrying the
	 * backends.
	 */
	private SLALogger slaLogger=new SLALoggerDummyImpl();			// returned object
	
	

	private SLALogConfigDirectory configDirectory;	
	private String appName;				// Full name of the appliation, e.g. NSP Toplevel Domain ServiceRegistry
	private String shortAppName;		// Short app name, e.g. "tldsr"
	private WorkManager workManager;
	protected Properties configProps;
	private SLALogConfigProperties configFile;
		
	/** Setup and configure a new SLALogConfiguratoin
	 * Reads the log4j configuration and appName configured log backends
	 * @param appName The App name (e.g. NSP Toplevel Domain ServiceRegistry)
	 * @param shortAppName A short app name (e.g. tldsr)
	 * @param workManager WorkManager the SLA log processors are scheduled to
	 */
	protected SLALogConfig(String appName, String shortAppName, WorkManager workManager) {
		// Order matters: log4j is set up before the properties are read, and configure() needs
		// configProps to be filled.
		this.appName=appName;
		this.shortAppName=shortAppName;
		this.workManager=workManager;
		
		// Read the log4j-nspslalog.properties file from the configuration directory if existing
		// version is used, otherwise the default log4j-nspslalog.properties is used as configuration
		configDirectory=new SLALogConfigDirectoryImpl();
		
		// Setup logging with log4j-nspslalog.properites
		initLogging();
		
		// Initialize configuration backends, read from config properties files
		initializeConfigProperties();
		
		// Configure the backends and setup SLALogger impl for own cnsumption
		// Must run first: startSLALogProcessor reads the work items of the logger configure creates.
		configure();		
		startSLALogProcessor(workManager, appName);
	}
	
	/**
	 * This variant uses the given properties as they are. It reads no files and does not configure
	 * log4j.
	 */
	protected SLALogConfig(String appName, String shortAppName, WorkManager workManager, Properties configProperties) {
		this.appName=appName;
		this.shortAppName=shortAppName;
		this.workManager=workManager;
		this.configProps=configProperties;
		
		this.configDirectory=new SLALogConfigDirectoryNullImpl();
		
		// Configure the backends and setup SLALogger impl for own cnsumption
		configure();		
		startSLALogProcessor(workManager, appName);
	}

	
	/**
	 * Use this method to provide a configuration instance read from the configuration directory
	 *
	 * Only the first call creates the instance. Later calls return it and ignore their arguments,
	 * whichever overload they use.
	 */
	public static synchronized SLALogConfig getConfiguredInstance(String appName, String shortAppName, WorkManager workManager)
	{
		if (instance==null)
			instance = new SLALogConfig(appName, shortAppName, workManager);
		return instance;
	}
	
	
	/**
	 * Use this method to provide a configuration instance built from the given configProperties
	 * instead of the configuration directory
	 *
	 * Same rule: if the other overload ran first, configProperties here is ignored.
	 */
	public static synchronized SLALogConfig getConfiguredInstance(String appName, String shortAppName, WorkManager workManager, Properties configProperties)
	{
		if (instance==null)
			instance = new SLALogConfig(appName, shortAppName, workManager, configProperties);
		return instance;
	}

	
	/** Initialize loging with log4j */
	private void initLogging() {
		// Setup default logging
		if (!configDirectory.isValidDir()) {
			// Config Dir not found, configure with default
			PropertyConfigurator.configure(SLALogConfig.class.getResource("/"+LOG4J_PROPS_FILE));
			// Reached when no directory is defined or it does not exist. log4j is configured from
			// the classpath before this warning is written.
			log.warn("NSP SLA Log config directory '" + configDirectory + "' not found or not a directory. Loaded default " + "Loaded NSP SLA Log log4j configuration from classpath instead.");
		} else {
			// Try configuring with log4j-nspslalog.properties from the config dir
			String log4jPropertyPath=configDirectory.getDirectory() + LOG4J_PROPS_FILE;
			// getDirectory() already ends with the file separator, so the file name is appended
			// directly.
			if (new File(log4jPropertyPath).exists())
			{
				PropertyConfigurator.configure(log4jPropertyPath);
				log.info("Loaded NSP SLA Log log4j configuration from " + log4jPropertyPath );
			} else {
				// File not found in config dir, configure with default
				PropertyConfigurator.configure(SLALogConfig.class.getResource("/"+LOG4J_PROPS_FILE));
				log.warn("'" + LOG4J_PROPS_FILE + "' not found in '" + configDirectory + "'. Loaded default " + "Loaded NSP SLA Log log4j configuration from classpath instead.");				
			}
		}
	}

	
	/**
	 * Uses the classpath file, else built-in defaults, when the directory is invalid; otherwise
	 * reads the per-app file. configProps is always replaced.
	 */
	private void initializeConfigProperties() {
		if (!configDirectory.isValidDir())
		{
			SLALogClasspathConfigFile classpathConfigFile=new SLALogClasspathConfigFile(appName, shortAppName);
			if (classpathConfigFile.isReadable())
			{
				configFile=classpathConfigFile;
			}
			else
			{
				log.warn("Cannot locate NSP SLA Log Configuration directory " + configDirectory + " for " + appName + ". Using default configuration." );
				configFile=new SLALogDefaultConfigProperties();
			}
		} 
		else
		{
			configFile=new SLALogConfigFile(configDirectory, appName, shortAppName);
		}
		configProps=configFile.getProperties();
	}	
		
	/** (Re-)configure the SLALogConfig by reading nspslalog properties and (re)layout backends */ 
	protected void configure() throws IllegalStateException, SLALogConfigException {
	
		// The instantiator may add a backend entry to configProps itself. An SLALogConfigException
		// thrown here escapes and aborts construction.
		BackendInstantiator backendInstantiator = new BackendInstantiator(configProps);
		List<SLALogBackend> backends = backendInstantiator.instantiateBackends();
		
		// Setup final slaLogger
		slaLogger=new SLALoggerImpl();
		for (SLALogBackend backend : backends) {
			slaLogger.addLogBackend(backend);
		}
		
	}


	/**
	 * Get the configured SLALogger instance
	 *
	 * @return SLALogger instance
	 */
	public SLALogger getSLALogger() {
		return slaLogger;
	}

	/** Schedule the log processors of the configured slaLogger on the WorkManager */
	private void startSLALogProcessor(WorkManager workManager, String applicationName) {
		List<Work> logProcessorWorkItems = slaLogger.getLogProcessorWorkItems();
		// An empty list only logs a warning and schedules nothing.
		if (logProcessorWorkItems.size() > 0) {
			log.info("Scheduling " + logProcessorWorkItems.size() + " SLA Log Processors (" + applicationName + ")");
		} else {
			log.warn("Configuration says not to schedule any log processors. No SLA logging will take place");
		}
		for (Work logProcessor : logProcessorWorkItems) {
			try {
				WorkItem slaLogProcessorWorkItem = workManager.schedule(logProcessor);
				int status = slaLogProcessorWorkItem.getStatus();
				if (status == WorkEvent.WORK_ACCEPTED) {
					log.info("Scheduled SLA Log Processor (" + applicationName + ") to Workmanager (status=accepted)");
				} else if (status == WorkEvent.WORK_COMPLETED) {
					log.info("Scheduled SLA Log Processor (" + applicationName + ") to Workmanager (status=completed)");
				} else if (status == WorkEvent.WORK_REJECTED) {
					log.info("Scheduled SLA Log Processor (" + applicationName + ") to Workmanager (status=rejected)");
				} else if (status == WorkEvent.WORK_STARTED) {
					log.info("Scheduled SLA Log Processor  (" + applicationName + ")to Workmanager (status=started)");
				}
				// Only accepted or started counts as scheduled; rejected, completed or any other status
				// throws.
				if (status != WorkEvent.WORK_ACCEPTED && status != WorkEvent.WORK_STARTED) {
					throw new SLALogConfigException("Cannot schedule SLA Log Processors (" + applicationName + ") to Workmanager (status=" + status
							+ ")");
				}
			} catch (IllegalArgumentException e) {
				log.error("Could not schedule SLA Log Processor (" + applicationName + "). SLA Log will not be processed!", e);
			}
		}
	}

	
}
