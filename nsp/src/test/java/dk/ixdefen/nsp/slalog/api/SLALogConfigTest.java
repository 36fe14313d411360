/*
 * Checks that SLALogConfig.getConfiguredInstance throws SLALogConfigException when a system
 * property names a directory that does not exist, once through the config-dir property and once
 * through catalina.home; both tests carry @Ignore, so JUnit skips them.
 */
package dk.ixdefen.nsp.slalog.api;

import java.util.Properties;

import org.junit.Ignore;
import org.junit.Test;

public class SLALogConfigTest {

  @Ignore
  @Test(expected = SLALogConfigException.class)
  public void shouldComplainAboutNonexistingUserSpecifiedConfigDir() {
    System.setProperty("dk.ixdefen.nsp.slalog.config.dir", "some-non-existing-directory");
    // The exception is expected from this call; if it returns normally, the test fails for lack of
    // it.
    SLALogConfig conf = SLALogConfig.getConfiguredInstance("full app name", "integrationtest", null);
    conf.configProps = new Properties();
  }

  @Ignore
  @Test(expected = SLALogConfigException.class)
  public void shouldComplainAboutNonexistingUserSpecifiedCatalinaHomeDir() {
    System.setProperty("catalina.home", "/does/not/exist");
    SLALogConfig conf = SLALogConfig.getConfiguredInstance("full app name", "integrationtest", null);
    conf.configProps = new Properties();
  }

}
