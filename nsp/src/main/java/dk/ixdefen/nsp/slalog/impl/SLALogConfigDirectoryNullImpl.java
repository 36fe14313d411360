/*
 * A config directory that is never valid. isValidDir returns false, so callers that check it take
 * their fallback path. getDirectory and verifyValid always throw, and verifyValid uses the same
 * message the real directory gives when no path is defined.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

/** SLALogConfigDirectory for case where no config directory is wanted */

public class SLALogConfigDirectoryNullImpl implements SLALogConfigDirectory {

	@Override
	public boolean isValidDir() {
		return false;
	}

	@Override
	public String getDirectory() {
		throw new UnsupportedOperationException("getDirectory");
	}

	@Override
	public void verifyValid() {
		throw new SLALogConfigException("Config directory not defined, set System property " + SLALogConfigDirectoryImpl.DK_SDSD_NSP_SLALOG_CONFIG_DIR_KEY + " or " + SLALogConfigDirectoryImpl.CATALINA_HOME_KEY + " to directory containing configuration");
	}

}
