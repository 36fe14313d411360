/*
 * Builds SLALogConfig from in-memory properties, which skips every file read and the log4j setup.
 * It checks that the backend class names under nspslalog.backend keys decide which backends are
 * used. A second test wires a hand-added backend to the shared root logger.
 */
package dk.ixdefen.nsp.slalog.api;

import commonj.work.Work;
import commonj.work.WorkManager;

import de.myfoo.commonj.util.ThreadPool;
import de.myfoo.commonj.work.FooWorkManager;

import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

/**
 * Given properties pick the backends; the root logger delivers to a backend added by hand.
 */
public class SLALogConfigPropertiesTest {

    private final WorkManager workManager = new FooWorkManager(new ThreadPool(2, 2, 2));

    @Test
    public void givenPropertiesConfigureTheBackends() throws Exception {
        // A failed configuration keeps no instance, so the good one below is still built
        for (String className : new String[] {"no.such.Backend", String.class.getName()}) {
            // A class name that cannot be loaded, and one that is not a backend, must each fail
            // with a message that names the offending key.
            Properties badProps = new Properties();
            badProps.setProperty("nspslalog.backend.7", className);
            try {
                SLALogConfig.getConfiguredInstance("Properties test", "proptest", workManager, badProps);
                Assert.fail("Expected SLALogConfigException for " + className);
            } catch (SLALogConfigException e) {
                Assert.assertTrue(e.getMessage(), e.getMessage().contains("nspslalog.backend.7"));
            }
        }

        // Two backends are expected: RecordingBackend by class name and, through
        // nspslalog.log4j.configure, the log4j backend that the captured SLA lines come from.
        Properties props = new Properties();
        props.setProperty("nspslalog.backend.1", RecordingBackend.class.getName());
        props.setProperty("nspslalog.log4j.configure", "true");
        props.setProperty("recording.setting", "on");
        SLALogConfig config = SLALogConfig.getConfiguredInstance("Properties test", "proptest", workManager, props);
        final RecordingBackend backend = RecordingBackend.last();
        final SLALogLines sla = SLALogLines.capture();
        SLALogLines.storeItem(config.getSLALogger(), "proptest.op");

        // This is set during configuration, so it is checked directly; only delivery needs the
        // wait below.
        Assert.assertEquals("on", backend.configProps.getProperty("recording.setting"));
        Assert.assertTrue("item at both backends", SLALogLines.await(() -> backend.items.size() == 1 && sla.lines.size() == 1));
    }

    @Test
    public void rootLoggerDeliversToItsBackends() throws Exception {
        SLALogger root = SLALoggerFactory.getRootSLALogger();
        Assert.assertSame(root, SLALoggerFactory.getRootSLALogger());
        final RecordingBackend backend = new RecordingBackend();
        root.addLogBackend(backend);
        // SLALogConfig schedules processors only for its own logger, so the root logger's
        // processors must be scheduled here or nothing is delivered.
        for (Work logProcessor : root.getLogProcessorWorkItems()) {
            workManager.schedule(logProcessor);
        }

        SLALogItem item = SLALogLines.storeItem(SLALoggerFactory.getRootSLALogger(), "root.op");

        Assert.assertTrue("item delivered", SLALogLines.await(() -> backend.items.contains(item)));
    }
}
