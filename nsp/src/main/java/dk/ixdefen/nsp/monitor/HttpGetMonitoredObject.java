/*
 * Checks an HTTP URL for the Monitor. isAlive sends a GET that follows redirects, with a 4 second
 * connection timeout, and reports alive only for status 200. The response body, or the text of any
 * exception, becomes the status message of the returned MonitoredResult, which is named after the
 * constructor's name argument.
 */
package dk.ixdefen.nsp.monitor;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

/**
 * Test if an HTTP URL responds with status code 200
 */
public class HttpGetMonitoredObject extends MonitoredObject
{
    private static final Logger logger = Logger.getLogger(HttpGetMonitoredObject.class);

    String url = null;

    public HttpGetMonitoredObject(String name, String url){
        this.url = url;
        this.name = name;
    }

    @Override
    public MonitoredResult isAlive(){

        // Apache Commons HTTP client
        HttpClient httpClient = new HttpClient();
        // 4 sec HTTP timeout
        httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(4000);
        GetMethod getMethod = new GetMethod(url);
        getMethod.setFollowRedirects(true);
        int result = -1;
        String message = "";
        boolean isAlive = false;

        try
        {
            result = httpClient.executeMethod(getMethod);

            message = getMethod.getResponseBodyAsString();
            // Set only after the body has been read, so a failure while reading it leaves the
            // object not alive even if the status was 200.
            isAlive = result == 200;

        }
        catch (Exception ex)
        {
            logger.info("Returning non-alive MonitoredResult to client because of exception while calling " + url, ex);
            message += "\nException " + ex.getClass().getName() + " message: " + ex.getMessage();
        }
        finally
        {
            // Runs on every path, including after an exception, so the connection is always
            // released.
            getMethod.releaseConnection();
        }

        return new MonitoredResult(name, isAlive, message);
    }


}
