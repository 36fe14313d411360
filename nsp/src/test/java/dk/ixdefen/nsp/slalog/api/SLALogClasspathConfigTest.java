/*
 * With no config directory, SLALogConfig takes its properties from the classpath file for short
 * name classpathtest; the test checks that the backend built from that file got those properties
 * and receives a stored item.
 */
package dk.ixdefen.nsp.slalog.api;

import de.myfoo.commonj.util.ThreadPool;
import de.myfoo.commonj.work.FooWorkManager;

import org.junit.Assert;
import org.junit.Test;

/**
 * No config directory, but nspslalog-classpathtest.properties on the classpath: it picks the
 * backends.
 */
public class SLALogClasspathConfigTest {

    @Test
    public void classpathFileConfiguresTheBackends() throws Exception {
        SLALogConfig config = SLALogConfig.getConfiguredInstance("Classpath test", "classpathtest", new FooWorkManager(new ThreadPool(1, 1, 1)));
        // The newest RecordingBackend is the one this configuration has just built.
        final RecordingBackend backend = RecordingBackend.last();
        SLALogLines.storeItem(config.getSLALogger(), "classpathtest.op");

        Assert.assertEquals("on", backend.configProps.getProperty("classpath.setting"));
        Assert.assertTrue("item delivered", SLALogLines.await(() -> backend.items.size() == 1));
    }
}
