/*
 * Exercises SLALoggerImpl end to end: tests create log items from the logger the factory builds,
 * fill them through the SLALogItem setters, store them, then drive the logger's log processors by
 * hand and inspect what a recording backend received. SimpleLogger is that backend; it keeps every
 * delivered item in a public list the tests read after runLogProcessors. The delivery tests keep
 * one order: add backends, fetch the processor work items, store items, run the processors once,
 * then assert. A separate test writes from four threads through Log4JSLALogBackend and checks that
 * each captured output line still carries its own item's start time.
 */
package dk.ixdefen.nsp.slalog.impl;

import commonj.work.Work;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;
import dk.ixdefen.nsp.slalog.api.SLALogLines;
import dk.ixdefen.nsp.slalog.api.SLALogger;
import dk.ixdefen.nsp.slalog.api.SLALoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests for creating, storing and processing log items with {@link SLALoggerImpl}.
 */
public class LoggerImplTest {

    /**
     * Log4j logger for the tests' own progress and error messages, kept apart from the SLA log
     * output under test.
     */
    private static final Logger log = Logger.getLogger(LoggerImplTest.class);

    static {
        // NB: Set up basic ConsoleAppender with no properties
        Logger.getRootLogger().addAppender(new ConsoleAppender(new SimpleLayout()));
        // The static block runs once when the class loads, so the console appender is attached to
        // the root logger once for all tests in this class; with the root at INFO, the error
        // messages logged on a failed store reach the console.
        Logger.getRootLogger().setLevel(Level.INFO);
    }
    /**
     * Replaced before every test by setUp, so backends added in one test do not carry into the
     * next through this field.
     */
    private SLALoggerImpl slaLogger;

    @Before
    public void setUp() throws Exception {
        SLALogger logger = SLALoggerFactory.createSLALogger();
        // The assertion guards setUp: later code casts to SLALoggerImpl and to its LogProcessor
        // work items, so a factory returning another implementation fails here instead of with a
        // ClassCastException further on.
        Assert.assertTrue(logger instanceof SLALoggerImpl);

        slaLogger = (SLALoggerImpl) logger;
    }

    @Test
    public void createTest() {
        log.debug("createTest(): Testing creating two log items with same logpoint and unique id");
        // Both calls use the same log point "p1" and id "123"; the assertion requires two distinct
        // objects, so the logger must not hand back a reused item for a repeated key.
        SLALogItem logItem1 = slaLogger.createLogItem("p1", "123");
        SLALogItem logItem2 = slaLogger.createLogItem("p1", "123");

        Assert.assertNotSame("Expected different log items for same log point and unique id", logItem1, logItem2);

        log.debug("createTest(): Testing creating two log items with different logpoint and unique id");
        // Varies both log point and id to cover the plain case of distinct keys giving distinct
        // items.
        SLALogItem logItem3 = slaLogger.createLogItem("p3", "123");
        SLALogItem logItem4 = slaLogger.createLogItem("p4", "234");

        Assert.assertNotSame("Expected different log items for same log point and unique id", logItem3, logItem4);

    }

    @Test
    public void addLoggerTest() {
        // Only checks that adding two backends of the same class plus one Log4JSLALogBackend
        // throws nothing; nothing is stored or delivered.
        log.debug("addLoggerTest(): Adding a logger of type SimpleLogger");
        slaLogger.addLogBackend(new SimpleLogger());
        log.debug("addLoggerTest(): Adding a second logger of type SimpleLogger");
        slaLogger.addLogBackend(new SimpleLogger());
        log.debug("addLoggerTest(): Adding a Log4JSLALogBackend");
        slaLogger.addLogBackend(new Log4JSLALogBackend());
    }

    @Test
    public void getWorkItemTest() {
        log.debug("getWorkItemTest(): Adding a logger of type SimpleLogger");
        // The test requires each call to return a different list object, and both lists to have
        // the same size.
        List<Work> work1 = slaLogger.getLogProcessorWorkItems();
        List<Work> work2 = slaLogger.getLogProcessorWorkItems();

        Assert.assertNotSame("Expected different work objects", work1, work2);
        Assert.assertEquals("Expected same size work objects", work1.size(), work2.size());
    }

    @Test
    public void logSingleItemTest() {
        log.debug("logSingleItemTest(): Creating and populating single log item");
        SLALogItem logItem = slaLogger.createLogItem("point1", "12345");
        // Start is set one second (1,000,000,000 ns) before end, both taken from the same
        // System.nanoTime reading, so the call lasts exactly one second.
        long now = System.nanoTime();
        logItem.setStartTimeNanos(now - 1000000000L);
        logItem.setEndTimeNanos(now);

        String messageUID = "12345678-1234-5678-12345678";
        logItem.setMessageId(messageUID);

        logItem.setCallResultOk();

        // This test adds no backend itself; it passes as long as store() throws no SLALogException
        // for a fully populated OK item.
        try {
            log.debug("logSingleItemTest(): Storing log item");
            logItem.store();
        } catch (SLALogException e) {
            log.error("Got exception while storing log item", e);
            // Assert.fail turns the checked SLALogException into a test failure carrying its
            // message; the later tests use the same pattern.
            Assert.fail("Got exception while storing log item: " + e.getMessage());
        }
    }

    @Test
    public void logSingleItemToBackendTest() {
        SimpleLogger simpleLogger = new SimpleLogger();
        slaLogger.addLogBackend(simpleLogger);
        slaLogger.addLogBackend(new Log4JSLALogBackend());
        // The processor list is fetched after both backends are added and kept so it can be run by
        // hand after storing.
        List<Work> logProcessors = slaLogger.getLogProcessorWorkItems();

        log.debug("logSingleItemToBackendTest(): Creating and populating single log item");
        SLALogItem logItem = slaLogger.createLogItem("point2", "12345");
        long now = System.nanoTime();
        // earlier equals the value passed to setStartTimeNanos below, so the later literal-value
        // check can compare the delivered start time with it.
        long earlier = now - 1000000000L;
        logItem.setStartTimeNanos(now - 1000000000L);
        logItem.setEndTimeNanos(now);

        String messageUID = "12345678-1234-5678-90AB-12345678";
        logItem.setMessageId(messageUID);

        String operationName = "getOperation";
        logItem.setSourceOperation(operationName);

        String endpointName = "http://foo.bar.dk/";
        logItem.setSourceEndpoint(endpointName);

        String paramKey = "theKey";
        String paramValue = "theValue";
        // One parameter under "theKey"; the delivered item's parameter map is later expected to
        // hold exactly this one entry.
        logItem.addCallParameter(paramKey, paramValue);

        logItem.setCallResultOk();

        try {
            log.debug("logSingleItemToBackendTest(): Storing log item");
            logItem.store();
        } catch (SLALogException e) {
            log.error("Got exception while storing log item", e);
            Assert.fail("Got exception while storing log item: " + e.getMessage());
        }

        // Run the log processors manually instead of waiting for them to be scheduled.
        log.debug("logSingleItemToBackendTest(): Checking log to see if item was sent to logger (expected: no)");
        // store() alone must not reach the backend: the test expects delivery only once a log
        // processor runs.
        Assert.assertEquals("Expected 0 messages in the log", 0L, simpleLogger.loggedItems.size());

        log.debug("logSingleItemToBackendTest(): Running log processor once");
        // One pass of each processor is expected to hand the single stored item to SimpleLogger.
        runLogProcessors(logProcessors);

        log.debug("logSingleItemToBackendTest(): Checking log to see if item was sent to logger (expected: yes)");
        Assert.assertEquals("Expected 1 message in the log", 1L, simpleLogger.loggedItems.size());

        List<SLALogItem> logItems = simpleLogger.loggedItems;
        // Index 0 exists because the preceding assertion required exactly one item.
        SLALogItem logItem2 = logItems.get(0);

        log.debug("logSingleItemToBackendTest(): checking item in log");

        // Getters are read through SLALogItemImpl; if the backend received another SLALogItem
        // implementation the cast throws ClassCastException and the test errors.
        SLALogItemImpl logItemImpl = (SLALogItemImpl) logItem;
        SLALogItemImpl logItemImpl2 = (SLALogItemImpl) logItem2;

        // This first block compares stored and delivered items field by field, so a copy with
        // equal values passes just as the same object would.
        Assert.assertEquals("logSingleItemToBackendTest(): expected logpoint to be equals", logItemImpl.getLogPoint(), logItemImpl2.getLogPoint());
        Assert.assertEquals("logSingleItemToBackendTest(): expected logpointuniqid to be equals", logItemImpl.getLogPointUniqId(), logItemImpl2.getLogPointUniqId());
        Assert.assertEquals("logSingleItemToBackendTest(): expected timestart to be equals", logItemImpl.getStartTimeNanos(), logItemImpl2.getStartTimeNanos());
        Assert.assertEquals("logSingleItemToBackendTest(): expected endtime to be equals", logItemImpl.getEndTimeNanos(), logItemImpl2.getEndTimeNanos());
        Assert.assertEquals("logSingleItemToBackendTest(): expected messageid to be equals", logItemImpl.getMessageId(), logItemImpl2.getMessageId());
        Assert.assertEquals("logSingleItemToBackendTest(): expected operation to be equals", logItemImpl.getSourceOperation(), logItemImpl2.getSourceOperation());
        Assert.assertEquals("logSingleItemToBackendTest(): expected endpoint to be equals", logItemImpl.getSourceEndpoint(), logItemImpl2.getSourceEndpoint());
        // The booleans are boxed so both sides go through the Object form of assertEquals.
        Assert.assertEquals("logSingleItemToBackendTest(): expected callresult to be equals", Boolean.valueOf(logItemImpl.isCallOk()), Boolean.valueOf(logItemImpl2.isCallOk()));

        // The second block checks against the literal inputs, catching a case where both items
        // share a wrong value that the first block would let through.
        Assert.assertEquals("logSingleItemToBackendTest(): expected logpoint to be set value", "point2", logItemImpl2.getLogPoint());
        Assert.assertEquals("logSingleItemToBackendTest(): expected logpointuniqid to be set value", "12345", logItemImpl2.getLogPointUniqId());
        Assert.assertEquals("logSingleItemToBackendTest(): expected timestart to be set value", earlier, logItemImpl2.getStartTimeNanos());
        Assert.assertEquals("logSingleItemToBackendTest(): expected timeend to be set value", now, logItemImpl2.getEndTimeNanos());
        Assert.assertEquals("logSingleItemToBackendTest(): expected messageid to be set value", messageUID, logItemImpl2.getMessageId());
        Assert.assertEquals("logSingleItemToBackendTest(): expected operation to be set value", operationName, logItemImpl2.getSourceOperation());
        Assert.assertEquals("logSingleItemToBackendTest(): expected endpoint to be set value", endpointName, logItemImpl2.getSourceEndpoint());
        // The map must hold exactly one parameter, and get(paramKey) must return the value added
        // under it.
        Assert.assertEquals("logSingleItemToBackendTest(): expected number of call parameters to be set value", 1L, logItemImpl2.getCallParameters().size());
        Assert.assertEquals("logSingleItemToBackendTest(): expected call parameter to be set value", paramValue, logItemImpl2.getCallParameters().get(paramKey));
        Assert.assertTrue("logSingleItemToBackendTest(): expected callresult to be set value", logItemImpl2.isCallOk());
    }

    /**
     * Runs each log processor once instead of waiting for it to be scheduled.
     */
    private void runLogProcessors(List<Work> logProcessors) {
        // Each Work is cast to SLALoggerImpl.LogProcessor to reach runOnce; any other Work type in
        // the list throws ClassCastException. Processors run one after another on the calling
        // thread.
        for (Work logProcessor : logProcessors) {
            ((SLALoggerImpl.LogProcessor) logProcessor).runOnce();
        }
    }

    @Test
    public void logSingleErrorItemToBackendTest() {
        SimpleLogger simpleLogger = new SimpleLogger();
        slaLogger.addLogBackend(simpleLogger);
        slaLogger.addLogBackend(new Log4JSLALogBackend());
        // Same setup order as the OK case: backends first, then the processor list.
        List<Work> logProcessors = slaLogger.getLogProcessorWorkItems();

        log.debug("logSingleErrorItemToBackendTest(): Creating and populating single log item");
        SLALogItem logItem = slaLogger.createLogItem("point3", "12345");
        long now = System.nanoTime();
        long earlier = now - 1000000000L;
        logItem.setStartTimeNanos(now - 1000000000L);
        logItem.setEndTimeNanos(now);

        String messageUID = "12345678-1234-5678-90AB-12345678";
        logItem.setMessageId(messageUID);

        String clientIP = "192.168.1.2";
        // Client and SOAP action replace the operation and endpoint used in the OK case, so these
        // setters are covered too.
        logItem.setClient(clientIP);

        String soapAction = "http://foo.bar.dk/getOperation";
        logItem.setSourceSOAPAction(soapAction);

        String paramKey = "theKey";
        String paramValue = "theValue";
        logItem.addCallParameter(paramKey, paramValue);
        // And another one just for the fun of it
        String paramKey2 = "theOtherKey";
        String paramValue2 = "theOtherValue";
        // Two parameters under different keys; the delivered map must hold both, giving size 2.
        logItem.addCallParameter(paramKey2, paramValue2);

        String errorMessage = "CALL ERROR";
        // The error setter is used instead of setCallResultOk; the delivered item must report
        // isCallOk false and return this text from getErrorMessage.
        logItem.setCallResultError(errorMessage);

        try {
            logItem.store();
        } catch (SLALogException e) {
            log.error("Got exception while storing log item", e);
            Assert.fail("Got exception while storing log item: " + e.getMessage());
        }

        // No pre-run check here; the test only requires the item to be present after one processor
        // pass.
        runLogProcessors(logProcessors);

        Assert.assertEquals("Expected 1 message in the log", 1L, simpleLogger.loggedItems.size());

        List<SLALogItem> logItems = simpleLogger.loggedItems;
        SLALogItem logItem2 = logItems.get(0);

        log.debug("logSingleErrorItemToBackendTest(): checking item in log");

        SLALogItemImpl logItemImpl2 = (SLALogItemImpl) logItem2;
        Assert.assertEquals("logSingleErrorItemToBackendTest(): expected logpoint to be set value", "point3", logItemImpl2.getLogPoint());
        Assert.assertEquals("logSingleErrorItemToBackendTest(): expected logpointuniqid to be set value", "12345", logItemImpl2.getLogPointUniqId());
        Assert.assertEquals("logSingleErrorItemToBackendTest(): expected timestart to be set value", earlier, logItemImpl2.getStartTimeNanos());
        Assert.assertEquals("logSingleErrorItemToBackendTest(): expected timeend to be set value", now, logItemImpl2.getEndTimeNanos());
        Assert.assertEquals("logSingleErrorItemToBackendTest(): expected messageid to be set value", messageUID, logItemImpl2.getMessageId());
        Assert.assertEquals("logSingleErrorItemToBackendTest(): expected client IP to be set value", clientIP, logItemImpl2.getClient());
        Assert.assertEquals("logSingleErrorItemToBackendTest(): expected SOAPAction to be set value", soapAction, logItemImpl2.getSourceSOAPAction());
        Assert.assertEquals("logSingleErrorItemToBackendTest(): expected number of call parameters to be set value", 2L, logItemImpl2.getCallParameters().size());
        Assert.assertEquals("logSingleErrorItemToBackendTest(): expected call parameter to be set value", paramValue, logItemImpl2.getCallParameters().get(paramKey));
        Assert.assertEquals("logSingleErrorItemToBackendTest(): expected call parameter to be set value", paramValue2, logItemImpl2.getCallParameters().get(paramKey2));
        Assert.assertFalse("logSingleErrorItemToBackendTest(): expected callresult to be set value", logItemImpl2.isCallOk());
        Assert.assertEquals("logSingleErrorItemToBackendTest(): expected error message to be set value", errorMessage, logItemImpl2.getErrorMessage());
    }

    @Test
    public void logSingleItemNoResultSetToBackendTest() {
        SimpleLogger simpleLogger = new SimpleLogger();
        slaLogger.addLogBackend(simpleLogger);
        slaLogger.addLogBackend(new Log4JSLALogBackend());
        List<Work> logProcessors = slaLogger.getLogProcessorWorkItems();

        log.debug("logSingleItemNoResultSetToBackendTest(): Creating and populating single log item");
        // The item gets no times, message id or result before store(), so the test pins down what
        // an unset result turns into.
        SLALogItem logItem = slaLogger.createLogItem("point5", "12345");

        try {
            logItem.store();
        } catch (SLALogException e) {
            log.error("Got exception while storing log item", e);
            Assert.fail("Got exception while storing log item: " + e.getMessage());
        }

        runLogProcessors(logProcessors);

        Assert.assertEquals("Expected 1 message in the log", 1L, simpleLogger.loggedItems.size());

        List<SLALogItem> logItems = simpleLogger.loggedItems;
        SLALogItem logItem2 = logItems.get(0);
        SLALogItemImpl logItemImpl2 = (SLALogItemImpl) logItem2;

        // The test expects a stored item whose call result was never set to arrive as failed with
        // this exact message; changing that default text in the implementation breaks the
        // assertion.
        String errorMessage = "*UNKNOWN ERROR MESSAGE - CALL STATUS NOT SET*";
        Assert.assertFalse("logSingleItemNoResultSetToBackendTest(): expected callresult to be set value", logItemImpl2.isCallOk());
        Assert.assertEquals("logSingleItemNoResultSetToBackendTest(): expected error message to be set value", errorMessage, logItemImpl2.getErrorMessage());
    }

    /**
     * Stores several log items and checks that one run of the log processors delivers all of them.
     */
    @Test
    public void logMultipleItemsToBackendTest() {
        SimpleLogger simpleLogger = new SimpleLogger();
        slaLogger.addLogBackend(simpleLogger);
        slaLogger.addLogBackend(new Log4JSLALogBackend());
        List<Work> logProcessors = slaLogger.getLogProcessorWorkItems();

        int batch_size = 10;
        log.debug("logMultipleItemsToBackendTest(): Creating and populating " + batch_size + " log items");

        for (int i = 0; i < batch_size; i++) {
            // All ten items share log point "point4" and id "12345"; only the message id differs,
            // suffixed with the loop index 0 to 9.
            SLALogItem logItem = slaLogger.createLogItem("point4", "12345");

            String messageUID = "12345678-1234-5678-12345678-" + i;
            logItem.setMessageId(messageUID);

            logItem.setCallResultOk();

            try {
                log.debug("logMultipleItemsToBackendTest(): Storing log item");
                logItem.store();
            } catch (SLALogException e) {
                log.error("Got exception while storing log item", e);
                Assert.fail("Got exception while storing log item: " + e.getMessage());
            }
        }

        log.debug("logMultipleItemsToBackendTest(): Checking log to see if item was sent to logger (expected: no)");

        // None of the ten items may reach the backend before a processor runs.
        Assert.assertEquals("Expected 0 messages in the log", 0L, simpleLogger.loggedItems.size());

        log.debug("logMultipleItemsToBackendTest(): Running log processor once");
        runLogProcessors(logProcessors);

        log.debug("logMultipleItemsToBackendTest(): Checking log to see if item was sent to logger (expected: yes)");
        // One runOnce pass per processor must deliver the whole batch of 10, not one item per
        // pass.
        Assert.assertEquals("Expected " + batch_size + " messages in the log", batch_size, simpleLogger.loggedItems.size());
    }

    /**
     * Log processors of several Log4j backends may write at the same time; each line must still
     * carry the start time of its own item.
     */
    @Test
    public void concurrentLog4JItemsKeepTheirStartTimeTest() throws Exception {
        // Capture starts before any thread writes, and its lines are read only after every thread
        // has been joined.
        SLALogLines captured = SLALogLines.capture();
        final List<String> expected = new ArrayList<String>();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Each thread's items start a day and an hour apart from those of the other threads
            final SLALogItemImpl item = (SLALogItemImpl) slaLogger.createLogItem("t" + t, "1");
            // Thread t's start is nanoEpoch plus t times 90,000,000,000,000 ns, i.e. 90,000 s or
            // 25 hours per step, so items 0 to 3 sit 0, 25, 50 and 75 hours after nanoEpoch.
            item.setStartTimeNanos(slaLogger.nanoEpoch + t * 90000000000000L);
            item.setCallResultOk();
            // The expected text is formatted on the test thread before any worker starts, through
            // nanoToDate, and stored at index t so it lines up with item t.
            expected.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(slaLogger.nanoToDate(item.getStartTimeNanos())));
            // Each worker logs only its own item, 500 times, through the static
            // Log4JSLALogBackend.logItem, so all four threads write at once.
            threads[t] = new Thread() {
                public void run() {
                    for (int i = 0; i < 500; i++) {
                        Log4JSLALogBackend.logItem(slaLogger, item);
                    }
                }
            };
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            // Joining every thread before reading the captured lines ensures all 2000 writes have
            // finished.
            thread.join();
        }
        for (String line : captured.lines) {
            // Recovers the thread index from the character after LogPoint="t, at index 11: a line
            // starting LogPoint="t2 gives '2' - '0' = 2. This needs every captured line to start
            // with that text and indices to stay single digits, which holds for four threads.
            int t = line.charAt("LogPoint=\"t".length()) - '0';
            Assert.assertTrue(line, line.contains("StartTime=\"" + expected.get(t) + "\""));
        }
        // 4 threads times 500 calls gives 2000 lines; checking the count also keeps an empty
        // capture from passing the per-line loop with no assertion run.
        Assert.assertEquals(2000, captured.lines.size());
    }

    /**
     * Recording backend for the delivery tests: log appends each delivered batch, in order, to
     * loggedItems, which the tests read directly.
     */
    public static class SimpleLogger implements SLALogBackend {

        public final List<SLALogItem> loggedItems;

        public SimpleLogger() {
            loggedItems = new ArrayList<SLALogItem>();
        }

        public String getName() {
            // Returns the fully qualified class name, so every SimpleLogger instance reports the
            // same name.
            return SimpleLogger.class.getName();
        }

        public void log(SLALogger logger, List<SLALogItem> logItems) throws SLALogException {
            // Appends the batch without filtering, so an item delivered twice would be counted
            // twice.
            loggedItems.addAll(logItems);
        }

        /**
         * Properties are ignored; this backend needs no settings.
         */
        public void configure(Properties props) {
        }
    }
}
