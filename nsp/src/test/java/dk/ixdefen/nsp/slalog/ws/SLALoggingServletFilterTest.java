/*
 * Runs SLALoggingServletFilter over mocked requests and chains, and reads its SLA output through
 * an appender on the SLA data category. Three requests try each source of the client IP and a
 * fourth uses a chain that throws. The test then polls until four lines exist and checks each
 * line's log point, result and client IP in call order.
 */
package dk.ixdefen.nsp.slalog.ws;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import dk.ixdefen.nsp.slalog.api.SLALogLines;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Assert;
import org.junit.Test;

/**
 * The filter logs one SLA line per request, with the client behind a proxy and the result of the
 * chain.
 */
public class SLALoggingServletFilterTest {

    private final HttpServletResponse response = mock(HttpServletResponse.class);

    @Test
    public void eachRequestGivesOneSLALineWithClientAndResult() throws Exception {
        FilterConfig filterConfig = mock(FilterConfig.class);
        // shortAppName becomes the prefix of the log point that every captured line must start
        // with.
        when(filterConfig.getInitParameter("appName")).thenReturn("Filter test");
        when(filterConfig.getInitParameter("shortAppName")).thenReturn("filtertest");
        SLALoggingServletFilter filter = new SLALoggingServletFilter();
        filter.init(filterConfig);
        final SLALogLines sla = SLALogLines.capture();
        FilterChain chain = mock(FilterChain.class);
        FilterChain failingChain = mock(FilterChain.class);
        // The throwing chain drives the filter's error path: the line must read Result=ERROR with
        // the exception message, and the exception must still reach the caller unchanged.
        doThrow(new ServletException("backend down")).when(failingChain).doFilter(any(ServletRequest.class), any(ServletResponse.class));

        filter.doFilter(request("192.0.2.1", "192.0.2.2"), response, chain);
        filter.doFilter(request(null, "192.0.2.2"), response, chain);
        filter.doFilter(request(null, null), response, chain);
        try {
            filter.doFilter(request(null, null), response, failingChain);
            Assert.fail("Expected the chain's ServletException");
        } catch (ServletException e) {
            Assert.assertEquals("backend down", e.getMessage());
        }

        Assert.assertTrue("four SLA lines", SLALogLines.await(() -> sla.lines.size() == 4));
        String[] expected = {"Result=OK ClientIP=\"192.0.2.1\"", "Result=OK ClientIP=\"192.0.2.2\"",
                "Result=OK ClientIP=\"192.0.2.3\"", "Result=ERROR (\"backend down\") ClientIP=\"192.0.2.3\""};
        for (int i = 0; i < expected.length; i++) {
            String line = sla.lines.get(i);
            Assert.assertTrue(line, line.startsWith("LogPoint=\"filtertest.testOperation\"") && line.contains(expected[i]));
        }
    }

    private HttpServletRequest request(String nsiClientHeader, String forwardedForHeader) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getHeader("X-NSI-Original-Client-IP")).thenReturn(nsiClientHeader);
        when(request.getHeader("X-Forwarded-For")).thenReturn(forwardedForHeader);
        when(request.getRemoteAddr()).thenReturn("192.0.2.3");
        return request;
    }
}
