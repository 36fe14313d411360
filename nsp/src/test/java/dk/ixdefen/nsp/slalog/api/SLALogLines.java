package dk.ixdefen.nsp.slalog.api;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j appender that records the lines on the SLA data category, with helpers for the tests that
 * wait for stored items to be delivered.
 */
public class SLALogLines extends AppenderSkeleton {

    public final List<String> lines = new CopyOnWriteArrayList<String>();

    public static SLALogLines capture() {
        SLALogLines appender = new SLALogLines();
        Logger.getLogger("dk.ixdefen.nsp.slalogdata").addAppender(appender);
        return appender;
    }

    /** Creates and stores an item with the call result OK */
    static SLALogItem storeItem(SLALogger logger, String logPoint) throws SLALogException {
        SLALogItem item = logger.createLogItem(logPoint, "node1");
        item.setCallResultOk();
        item.store();
        return item;
    }

    /** Waits up to five seconds for the condition */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        return condition.call();
    }

    protected void append(LoggingEvent event) {
        lines.add(event.getRenderedMessage());
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }
}
