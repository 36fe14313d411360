/*
 * Points SLALogConfig at a temporary directory through the system property and tries it twice.
 * First the directory is empty and reading the per-app file fails. Then both files are written,
 * and the directory's log4j file sends the SLA lines to a file. The failed first call leaves the
 * singleton unset, because it is assigned only after the constructor returns, so the second call
 * builds a fresh configuration.
 */
package dk.ixdefen.nsp.slalog.api;

import commonj.work.WorkManager;

import de.myfoo.commonj.util.ThreadPool;
import de.myfoo.commonj.work.FooWorkManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A config directory named by system property: its log4j file and its nspslalog file are used,
 * and a missing nspslalog file is a configuration error.
 */
public class SLALogConfigDirectoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void configDirectoryGivesLog4jConfigurationAndBackends() throws Exception {
        File dir = folder.getRoot();
        // Read when the config directory class loads, which is at the first configuration below
        System.setProperty("dk.ixdefen.nsp.slalog.config.dir", dir.getPath());
        WorkManager workManager = new FooWorkManager(new ThreadPool(1, 1, 1));
        try {
            // The directory exists, so log4j falls back to the classpath file, but
            // SLALogConfigFile then throws because nspslalog-dirtest.properties is missing.
            SLALogConfig.getConfiguredInstance("Directory test", "dirtest", workManager);
            Assert.fail("Expected SLALogConfigException without nspslalog-dirtest.properties");
        } catch (SLALogConfigException expected) {
        }

        final File slaFile = new File(dir, "sla.log");
        // Routes the SLA data category to a file whose layout is the bare message, so the file
        // starts with the item's own text.
        Files.write(new File(dir, "log4j-nspslalog.properties").toPath(), Arrays.asList(
                "log4j.logger.dk.ixdefen.nsp.slalogdata=INFO, file",
                "log4j.appender.file=org.apache.log4j.FileAppender",
                "log4j.appender.file.File=" + slaFile.getPath(),
                "log4j.appender.file.layout=org.apache.log4j.PatternLayout",
                "log4j.appender.file.layout.ConversionPattern=%m%n"), StandardCharsets.UTF_8);
        Files.write(new File(dir, "nspslalog-dirtest.properties").toPath(), Arrays.asList("nspslalog.log4j.configure=true"), StandardCharsets.UTF_8);

        SLALogConfig config = SLALogConfig.getConfiguredInstance("Directory test", "dirtest", workManager);
        SLALogLines.storeItem(config.getSLALogger(), "dirtest.op");

        Assert.assertTrue("SLA line in " + slaFile, SLALogLines.await(() -> slaFile.exists()
                && new String(Files.readAllBytes(slaFile.toPath()), StandardCharsets.UTF_8).startsWith("LogPoint=\"dirtest.op\"")));
    }
}
