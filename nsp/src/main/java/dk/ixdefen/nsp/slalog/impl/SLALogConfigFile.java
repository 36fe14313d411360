/*
 * Loads the SLA log configuration for one application from a properties file in a config
 * directory, once, when the object is built, and getProperties hands that result out. The
 * constructor runs readProperties, which first has the directory check itself, then requires the
 * file to exist, to be a regular file and to be readable, and then loads it. A read failure is
 * logged and raised as SLALogConfigException, so a constructor that returns has its properties
 * set. applicationName is used only in log and error messages, while configAppName picks the file.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class SLALogConfigFile implements SLALogConfigProperties {

    private static final Logger log = Logger.getLogger(SLALogConfigFile.class);

    private final SLALogConfigDirectory configDirectory;
    private final String applicationName;
    private final String configAppName;
    /**
     * Both set by readProperties during construction.
     */
    private File configFile;
    private Properties properties;

    /**
     * Create SLALogConfig from the properties file for the given application in the config directory.
     * @param applicationName any name denoting what is being configured.
     */
    public SLALogConfigFile(SLALogConfigDirectory configDirectory, String applicationName, String configAppName) {
        this.configDirectory = configDirectory;
        this.applicationName = applicationName;
        this.configAppName = configAppName;
        
        readProperties();
    }

    @Override
    public Properties getProperties() {
        // Returns the same Properties object on each call, so a caller that changes it changes it
        // for every other caller.
        return properties;
    }

    private void readProperties() {
        Properties configProps = new Properties();

        // make sure the config directory is valid before reading from it
        configDirectory.verifyValid();

        // read-in properties file
        configFile = new File(configDirectory.getDirectory(), getConfigFileName(configAppName));
        // Checked before opening, so a missing or unreadable file fails with its own fatal message
        // instead of an IOException from FileInputStream.
        verifyConfigFileReadable(applicationName, configFile);

        try (FileInputStream configStream = new FileInputStream(configFile)) {
            configProps.load(configStream);
        } catch (IOException e) {
            String message = "Caught IOException trying to read configuration properties from '"+configFile.getAbsolutePath()+"' ("+applicationName+")";
            log.error(message, e);
            throw new SLALogConfigException(message, e);
        }

        // ok - log properties for debugging's sake
        log.info("Configuring NSP SLA Log from '"+configFile.getAbsolutePath()+"' ("+applicationName+")");
        // The guard keeps one key=value string per entry from being built when debug logging is
        // off.
        if (log.isDebugEnabled()) {
            for(Object key: configProps.keySet()) {
                log.debug(key+"="+configProps.getProperty(key.toString()));
            }
        }
        // Assigned only after a complete load, so a load that fails leaves no half-read
        // properties.
        this.properties = configProps;
    }

    private void verifyConfigFileReadable(String applicationName, File configFile) {
        if (!configFile.exists() || !configFile.isFile() || !configFile.canRead()) {
            String message = "Configuration file '"+configFile.getAbsolutePath()+"' does not exist, is not a file, or is not readable ("+applicationName+")!";
            log.fatal(message);
            throw new SLALogConfigException(message);
        }
    }

    private String getConfigFileName(String configAppName) {
        // For configAppName "foo" this gives "nspslalog-foo.properties", and a null name gives
        // "nspslalog-null.properties".
        return "nspslalog" + "-" + configAppName + ".properties";
    }
}
