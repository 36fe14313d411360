/*
 * Exercises Monitor by registering monitored objects and asserting on the aggregate
 * MonitoredResultsHolder it returns. Fixed-outcome dummies test the all-alive logic and the header
 * and body text, while HttpGetMonitoredObject instances probe URLs. A small embedded HTTP server
 * on port 8345 is started before each test and closed after it. It answers with the status code
 * named in the request path, so localhost URLs give a controlled success or failure.
 */
package dk.ixdefen.nsp.monitor;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.core.Container;
import org.simpleframework.transport.connect.SocketConnection;

public class MonitorTest {

       /**
        * Held between setup and teardown so the listening socket is closed after each test and the
        * fixed port is free for the next one.
        */
       private SocketConnection connection;

       @Before
       public void startServer() throws Exception {
               Container container = new SimpleServer();
               connection = new SocketConnection(container);

               // Port 8345 must match the localhost URLs used by the HTTP tests below.
               SocketAddress address = new InetSocketAddress(8345);

               connection.connect(address);
       }

       @After
       public void stopServer() throws Exception {
               // JUnit creates a fresh instance for each test, so the field is null only if setup
               // failed before the connection was assigned.
               if(connection != null) {
                       connection.close();
               }
       }

       @Test
       public void testIsAlive() {
               Monitor m = new Monitor();

               MonitoredObject mo = new DummyMonitoredObject("TEST",true,"feeling fine");

               m.addMonitoredObject(mo);

               Assert.assertTrue(m.checkMonitoredObjects().isAllAlive());

               mo = new DummyMonitoredObject("TEST2",true,"fine");

               m.addMonitoredObject(mo);

               Assert.assertTrue(m.checkMonitoredObjects().isAllAlive());

               // One dead object, added after two live ones, is enough for isAllAlive to report
               // false; the name TEST2 repeats an earlier one.
               mo = new DummyMonitoredObject("TEST2",false,"not fine at all");

               m.addMonitoredObject(mo);

               Assert.assertFalse(m.checkMonitoredObjects().isAllAlive());
       }

       @Test
       public void testMonitoring()  {
               Monitor m = new Monitor();

               MonitoredObject mo = new DummyMonitoredObject("TEST",false,"feeling not so fine");

               m.addMonitoredObject(mo);

               Assert.assertFalse(m.checkMonitoredObjects().isAllAlive());
       }

       @Test
       public void testToString() {
               // The overall status is ERROR because one object is dead, followed by name=status
               // pairs in the order the objects were added.
               String expectedHeader = "ERROR(TEST=ERROR,TEST2=OK)";

               // For each object the body has a dashed separator, then name=status, then the
               // object's message, each line ending in a newline.
               String expectedBody = "-------------------------------------------\n" +
                       "TEST=ERROR\n" +
                       "feeling not so fine\n" +
                       "-------------------------------------------\n" +
                       "TEST2=OK\n" +
                       "feeling very fine\n";

               // The test expects toString to join header and body with a single newline.
               String expectedToString = expectedHeader + "\n" + expectedBody;

               Monitor m = new Monitor();

               m.addMonitoredObject(new DummyMonitoredObject("TEST",false,"feeling not so fine"));
               m.addMonitoredObject(new DummyMonitoredObject("TEST2",true,"feeling very fine"));

               MonitoredResultsHolder holder = m.checkMonitoredObjects();

               Assert.assertEquals(expectedHeader,holder.getResultsHeader());
               Assert.assertEquals(expectedBody,holder.getResultsBody());
               Assert.assertEquals(expectedToString,holder.toString());

       }

       //Integration test
       public void testHttpGetMonitorFMK() {
               Monitor m = new Monitor();
               // Depends on an external host being reachable and reporting alive.
               MonitoredObject mo = new HttpGetMonitoredObject("FMK","http://isalive-host.example/services/isalive");
               m.addMonitoredObject(mo);
               MonitoredResultsHolder monHolder = m.checkMonitoredObjects();
               monHolder.getMonitoredResults();

               Assert.assertTrue(monHolder.isAllAlive());
       }

       @Test
       public void testHttpGetMonitorFailureUnknownHost() {
               Monitor m = new Monitor();
               // The host cannot be resolved, yet the check must come back as not alive instead of
               // an exception escaping checkMonitoredObjects.
               MonitoredObject mo = new HttpGetMonitoredObject("Dummy","http://xxx.xxx.xxx");
               m.addMonitoredObject(mo);
               MonitoredResultsHolder monHolder = m.checkMonitoredObjects();

               Assert.assertFalse(monHolder.isAllAlive());
       }

       @Test
       public void testHttpGetMonitorAliveServer() {
               Monitor m = new Monitor();
               // The path /200 makes the embedded server answer with status 200, which must count
               // as alive.
               MonitoredObject mo = new HttpGetMonitoredObject("STS","http://localhost:8345/200");
               m.addMonitoredObject(mo);
               MonitoredResultsHolder monHolder = m.checkMonitoredObjects();

               Assert.assertTrue(monHolder.isAllAlive());
       }

       @Test
       public void testHttpGetMonitorFailingServer() {
               Monitor m = new Monitor();
               // The path /500 yields HTTP 500 from the embedded server, which must count as not
               // alive.
               MonitoredObject mo = new HttpGetMonitoredObject("STS","http://localhost:8345/500");
               m.addMonitoredObject(mo);
               MonitoredResultsHolder monHolder = m.checkMonitoredObjects();

               Assert.assertFalse(monHolder.isAllAlive());
       }

       public static class SimpleServer implements Container {

               public void handle(Request request, Response response) {
                       // For the path "/500", substring(1) gives "500" and the status becomes 500;
                       // a non-numeric path throws NumberFormatException.
                       int returnCode = new Integer(request.getPath().toString().substring(1));
                       PrintStream body;
                       try {
                               body = response.getPrintStream();
                       } catch (Exception e) {
                               e.printStackTrace();
                               // Without a body stream no response can be written, and handle
                               // declares no checked exceptions, so the failure is rethrown
                               // unchecked.
                               throw new RuntimeException(e);
                       }
                       response.setCode(returnCode);
                       body.println("Hello World");
                       // Closing the stream completes the response so the client's GET can return.
                       body.close();
       }

       }

}
