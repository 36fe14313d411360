/*
 * Checks how SLALogConfigDirectoryImpl formats its directory path and the cases where verifyValid
 * rejects a configuration directory. Each test gets a fresh temporary folder from the
 * TemporaryFolder rule, which JUnit deletes afterwards.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SLALogConfigDirectoryImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SLALogConfigDirectoryImpl configDirectory;

    @Before
    public void setup() {
        configDirectory = new SLALogConfigDirectoryImpl(folder.newFolder("testConfigDir"));
    }

    @Test
    public void getDirectoryIncludesTrailingSlash() throws Exception {
        Assert.assertTrue("Absolute path ends with file separator",
                configDirectory.getDirectory().endsWith(System.getProperty("file.separator")));
    }

    @Test
    public void getDirectoryIncludesOnlyOneTrailingSlash() throws Exception {
        // Drops the last character and requires the rest not to end with the separator, so a path
        // like /tmp/testConfigDir/ passes while /tmp/testConfigDir// fails.
        Assert.assertFalse("Absolute path ends with file separator",
                configDirectory.getDirectory()
                               .substring(0, configDirectory.getDirectory().length() - 1)
                               .endsWith(System.getProperty("file.separator")));
    }

    @Test(expected = SLALogConfigException.class)
    public void verifyValidDirThrowsExceptionWhenNoConfigurationDirSet() {
        // The no-argument constructor leaves no directory set, and verifyValid must throw.
        SLALogConfigDirectoryImpl configDirectory = new SLALogConfigDirectoryImpl();
        configDirectory.verifyValid();
    }


    @Test(expected = SLALogConfigException.class)
    public void verifyValidDirThrowsExceptionWhenNoConfigurationDirFound() {
        // A relative path "abcdef", expected not to exist in the working directory; verifyValid
        // must throw.
        SLALogConfigDirectoryImpl configDirectory = new SLALogConfigDirectoryImpl(new File("abcdef"));
        configDirectory.verifyValid();
    }

    @Test
    public void verifyValidDirThrowsExceptionWhenConfigurationDirIsFile() throws IOException {
        // An existing regular file instead of a directory; the try/catch form lets the test
        // inspect the message, which must mention "readable".
        SLALogConfigDirectoryImpl configDirectory = new SLALogConfigDirectoryImpl(folder.newFile("test").getAbsoluteFile());
        try {
            configDirectory.verifyValid();
            Assert.fail("Expected SLALogConfigException");
        } catch (SLALogConfigException e) {
            Assert.assertTrue("SLALogConfigException contains 'readable'", e.getMessage().contains("readable"));
        }
    }
}
