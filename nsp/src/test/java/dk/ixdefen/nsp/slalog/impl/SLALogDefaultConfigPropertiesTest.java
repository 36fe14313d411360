/*
 * Checks that SLALogDefaultConfigProperties switches on the Log4j backend by default: its
 * properties must contain nspslalog.log4j.configure.
 */
package dk.ixdefen.nsp.slalog.impl;

import java.util.Properties;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SLALogDefaultConfigPropertiesTest {

    private SLALogDefaultConfigProperties cut;

    @Before
    public void setUp() throws Exception {
        cut = new SLALogDefaultConfigProperties();
    }

    @Test
    public void shouldConfigureSLALogToInstantiateLog4jBackend() throws Exception {

        Properties properties = cut.getProperties();

        Assert.assertTrue("Properties has log4j property", properties.containsKey("nspslalog.log4j.configure"));
        // The value is compared as the String "true", not as a Boolean.
        Assert.assertEquals("Log4j property", properties.get("nspslalog.log4j.configure"), "true");
    }
}
