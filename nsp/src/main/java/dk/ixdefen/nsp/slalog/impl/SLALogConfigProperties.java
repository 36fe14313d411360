/*
 * Source of SLA log settings, given as one Properties object.
 */
package dk.ixdefen.nsp.slalog.impl;

import java.util.Properties;

public interface SLALogConfigProperties {
    
    Properties getProperties();

}
