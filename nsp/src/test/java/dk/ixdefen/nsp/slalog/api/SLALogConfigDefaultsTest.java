/*
 * With neither a config directory nor a classpath file for defaultstest, SLALogConfig falls back
 * to its built-in default properties and the classpath log4j file. Each stored item then becomes
 * one formatted line on the SLA log4j category.
 */
package dk.ixdefen.nsp.slalog.api;

import de.myfoo.commonj.util.ThreadPool;
import de.myfoo.commonj.work.FooWorkManager;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Test;

/**
 * Nothing configured: the built-in defaults log each stored item on the log4j SLA category.
 */
public class SLALogConfigDefaultsTest {

    @Test
    public void storedItemsReachTheLog4jCategoryThroughTheScheduledProcessor() throws Exception {
        SLALogConfig config = SLALogConfig.getConfiguredInstance("Defaults test", "defaultstest", new FooWorkManager(new ThreadPool(1, 1, 1)));
        Assert.assertTrue("default log4j configuration loaded", Logger.getRootLogger().getAllAppenders().hasMoreElements());
        final SLALogLines sla = SLALogLines.capture();

        SLALogLines.storeItem(config.getSLALogger(), "defaultstest.ok");
        SLALogItem failed = config.getSLALogger().createLogItem("defaultstest.failed", "node1");
        failed.setCallResultError("boom");
        failed.store();

        // The lines are written by the processor scheduled on the work manager, not by store(), so
        // the test waits for both of them.
        Assert.assertTrue("two SLA lines", SLALogLines.await(() -> sla.lines.size() == 2));
        Assert.assertTrue(sla.lines.get(0), sla.lines.get(0).startsWith("LogPoint=\"defaultstest.ok\"") && sla.lines.get(0).contains(" Result=OK "));
        // The error text sits in quotes inside the parentheses, and a space follows before
        // ClientIP.
        Assert.assertTrue(sla.lines.get(1), sla.lines.get(1).contains(" Result=ERROR (\"boom\") "));
    }
}
