/*
 * Writes a two-entry properties file into a temporary configuration directory, then checks that
 * SLALogConfigFile reads it, or throws SLALogConfigException when no matching file exists.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SLALogConfigFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SLALogConfigDirectoryImpl configDirectory;

    @Before
    public void setup() throws IOException {
        File testConfigDir = folder.newFolder("testConfigDir");
        this.configDirectory = new SLALogConfigDirectoryImpl(testConfigDir);

        // The file name nspslalog-tst.properties contains "tst", the third constructor argument of
        // the reading test; the "foo"/"bar" test finds no such file.
        File testProperties = new File(testConfigDir, "nspslalog-tst.properties");
        ArrayList<String> propertyLines = new ArrayList<String>();
        propertyLines.add("prop1=val1");
        propertyLines.add("prop2=val2");
        FileWriter fileWriter = new FileWriter(testProperties);
        // Lines are joined with the platform line separator, each in key=value form.
        IOUtils.writeLines(propertyLines, System.getProperty("line.separator"), fileWriter);
        // Closing the writer flushes the lines to disk before any test reads the file.
        fileWriter.close();
    }

    @Test
    public void shouldReadPropertiesFromFileInConfigurationDir() {
        SLALogConfigFile slaLogConfigFile = new SLALogConfigFile(configDirectory, "test", "tst");
        Properties properties = slaLogConfigFile.getProperties();
        Assert.assertEquals(properties.getProperty("prop1"), "val1");
        Assert.assertEquals(properties.getProperty("prop2"), "val2");
    }

    @Test(expected = SLALogConfigException.class)
    public void shouldComplainWhenPropertyFileNotFound() {
        SLALogConfigFile slaLogConfigFile = new SLALogConfigFile(configDirectory, "foo", "bar");
        slaLogConfigFile.getProperties();
    }
}
