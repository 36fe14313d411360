/*
 * Checks that SLALogConfigDirectoryNullImpl reports itself invalid: isValidDir returns false,
 * verifyValid throws SLALogConfigException, and getDirectory throws UnsupportedOperationException.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SLALogConfigDirectoryNullImplTest {

    private SLALogConfigDirectoryNullImpl impl;

    @Before
    public void setup() {
        impl = new SLALogConfigDirectoryNullImpl();
    }

    @Test
    public void shouldSayItsNotValid() {
        // The booleans are boxed so assertEquals compares them as objects.
        Assert.assertEquals("Impl valid", Boolean.valueOf(false), Boolean.valueOf(impl.isValidDir()));
    }

    @Test(expected = SLALogConfigException.class)
    public void shouldThrowExceptionOnVerify() {
        impl.verifyValid();
    }

    @Test(expected = UnsupportedOperationException.class)
    public void shouldNotSupportGetDirectory() {
        impl.getDirectory();
    }

}
