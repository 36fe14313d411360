package dk.ixdefen.nsp.slalog.api;

import commonj.work.Work;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkManager;

import dk.ixdefen.nsp.slalog.impl.BackendInstantiator;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigDirectory;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigDirectoryImpl;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigDirectoryNullImpl;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigFile;
import dk.ixdefen.nsp.slalog.impl.SLALogConfigProperties;
import dk.ixdefen.nsp.slalog.impl.SLALogDefaultConfigProperties;
import dk.ixdefen.nsp.slalog.impl.SLALoggerDummyImpl;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Builds the SLALogger and its backends from properties and schedules its log processors on the
 * WorkManager.
 */
public class SLALogConfig {

  public static final String LOG4J_PROPS_FILE = "log4j-nspslalog.properties";
  public static final String CONFIG_PROPS_FILE_PREFIX = "nspslalog-";
  public static final String CONFIG_PROPS_FILE_SUFFIX = ".properties";
  private static final Logger log = Logger.getLogger(SLALogConfig.class);

  /**
   * Whichever getConfiguredInstance call runs first decides this; arguments of later calls are
   * ignored.
   */
  private static SLALogConfig instance;
  /**
   * Placeholder until configure() replaces it.
   */
  private SLALogger slaLogger = new SLALoggerDummyImpl();
  private SLALogConfigDirectory configDirectory;
  private String appName;
  private String shortAppName;
  private WorkManager workManager;
  protected Properties configProps;
  private SLALogConfigProperties configFile;

  /**
   * @param appName Application name
   * @param workManager WorkManager the SLA log processors are scheduled to
   */
  protected SLALogConfig(String appName, String shortAppName, WorkManager workManager) {
    this.appName = appName;
    this.shortAppName = shortAppName;
    this.workManager = workManager;
    // Must be set before initLogging and initializeConfigProperties, which both query it;
    // configProps must be filled before configureAllFromProperties.
    this.configDirectory = new SLALogConfigDirectoryImpl();
    initLogging();
    initializeConfigProperties();
    configureAllFromProperties();
  }

  protected SLALogConfig(String appName, String shortAppName, WorkManager workManager,
      Properties configProperties) {
    this.appName = appName;
    this.shortAppName = shortAppName;
    this.workManager = workManager;
    this.configProps = configProperties;
    // With supplied properties no directory is read and initLogging is not called, so log4j is not
    // configured here.
    this.configDirectory = new SLALogConfigDirectoryNullImpl();
    configureAllFromProperties();
  }

  /**
   * Use this method to provide a configuration instance read from the configuration directory
   */
  public static SLALogConfig getConfiguredInstance(String appName, String shortAppName,
      WorkManager workManager) {
    // Only the first call creates the instance; the other overload's properties are then ignored
    // too.
    if (instance == null) {
      instance = new SLALogConfig(appName, shortAppName, workManager);
    }
    return instance;
  }

  /**
   * Use this method to provide a configuration instance built from the given configProperties
   * instead of the configuration directory
   */
  public static SLALogConfig getConfiguredInstance(String appName, String shortAppName,
      WorkManager workManager, Properties configProperties) {
    if (instance == null) {
      instance = new SLALogConfig(appName, shortAppName, workManager, configProperties);
    }
    return instance;
  }

  private void initLogging() {
    if (!this.configDirectory.isValidDir()) {
        PropertyConfigurator.configure(SLALogConfig.class.getResource("/" + LOG4J_PROPS_FILE));
        log.warn("NSP SLA Log config directory '" + this.configDirectory + "' not found or not a directory. "
        								+ "Loaded default Loaded NSP SLA Log log4j configuration from classpath instead.");
    } else {
      // Joined without a separator, so getDirectory must end with one.
      String log4jPropertyPath = this.configDirectory.getDirectory() + LOG4J_PROPS_FILE;
      if (new File(log4jPropertyPath).exists()) {
        PropertyConfigurator.configure(log4jPropertyPath);
        log.info("Loaded NSP SLA Log log4j configuration from " + log4jPropertyPath);
      } else {
        PropertyConfigurator.configure(SLALogConfig.class.getResource("/" + LOG4J_PROPS_FILE));
        log.warn("'" + LOG4J_PROPS_FILE + "' not found in '" + this.configDirectory + "'. "
										+ "Loaded default Loaded NSP SLA Log log4j configuration from classpath instead.");
      }
    }
  }

  private void configureAllFromProperties() throws SLALogConfigException {
    // Must run first: startSLALogProcessor reads the work items of the logger configure creates.
    configure();
    startSLALogProcessor(workManager, appName);
  }

  private void initializeConfigProperties() {
    if (!this.configDirectory.isValidDir()) {
        log.warn("Cannot locate NSP SLA Log Configuration directory " + this.configDirectory.getDirectory() + " for " +
        		appName + ". Using default configuration.");
        configFile = new SLALogDefaultConfigProperties();
    } else {
      configFile = new SLALogConfigFile(this.configDirectory, this.appName, this.shortAppName);
    }
    configProps = configFile.getProperties();
  }

  /**
   * Configure the slaLog, using the configuration properties in the configProps property
   *
   * @throws SLALogConfigException on configuration errors
   */
  protected void configure() throws IllegalStateException, SLALogConfigException {
    // Backends are built before the logger is replaced, so an exception here leaves the previous
    // slaLogger in place.
    List<SLALogBackend> backends = new BackendInstantiator(configProps).instantiateBackends();

    // A fresh logger on every call; backends added to an earlier one are not carried over.
    slaLogger = SLALoggerFactory.createSLALogger();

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
    return this.slaLogger;
  }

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
        // status codes: 1 = accepted, 2 = rejected, 3 = started, 4 = completed
        if (status == 1) {
          log.info("Scheduled SLA Log Processor (" + applicationName + ") to Workmanager (status=accepted)");
        } else if (status == 4) {
          log.info("Scheduled SLA Log Processor (" + applicationName + ") to Workmanager (status=completed)");
        } else if (status == 2) {
          log.info("Scheduled SLA Log Processor (" + applicationName + ") to Workmanager (status=rejected)");
        } else if (status == 3) {
          log.info("Scheduled SLA Log Processor  (" + applicationName + ")to Workmanager (status=started)");
        }
        // Only accepted or started counts as scheduled; rejected, completed or any other status
        // throws.
        if (status != 1 && status != 3) {
          throw new SLALogConfigException("Cannot schedule SLA Log Processors (" + applicationName + ") to Workmanager (status=" + status
              + ")");
        }
      } catch (IllegalArgumentException e) {
        log.error("Could not schedule SLA Log Processor (" + applicationName + "). SLA Log will not be processed!", e);
      } catch (WorkException e) {
        log.error("Could not schedule SLA Log Processor (" + applicationName + "). SLA Log will not be processed!", e);
      }
    }
  }

}
