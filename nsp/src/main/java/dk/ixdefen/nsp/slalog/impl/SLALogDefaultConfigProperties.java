/*
 * Fixed settings used without a file: only nspslalog.log4j.configure set to "true".
 */
package dk.ixdefen.nsp.slalog.impl;

import java.util.Properties;

public class SLALogDefaultConfigProperties implements SLALogConfigProperties {

    public Properties getProperties() {
        // A new object on each call, so changes never carry over to later calls.
        Properties properties = new Properties();

        properties.setProperty("nspslalog.log4j.configure", "true");

        return properties;
    }
}
