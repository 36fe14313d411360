/*
 * Servlet filter that records each request as one SLA log item. init reads the appName and
 * shortAppName init parameters and gets a configured SLALogConfig together with a work manager. If
 * configuration fails, init only logs it and slaLogInstance stays null, so every request then
 * passes through with no logging. doFilter creates the item before the chain runs, records the
 * client, marks the item ok or failed from the chain's outcome, and stores it in a finally block.
 */
package dk.ixdefen.nsp.slalog.ws;

import commonj.work.WorkManager;

import de.myfoo.commonj.util.ThreadPool;
import de.myfoo.commonj.work.FooWorkManager;

import dk.ixdefen.nsp.slalog.api.SLALogConfig;
import dk.ixdefen.nsp.slalog.api.SLALogConfigException;
import dk.ixdefen.nsp.slalog.api.SLALogException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;
import dk.ixdefen.nsp.slalog.impl.NSPAwareRequestWrapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class SLALoggingServletFilter implements Filter {

    private static final Logger log = Logger.getLogger(SLALoggingServletFilter.class);

    private SLALogConfig slaLogInstance;
    private String shortAppName;

    public void init(FilterConfig filterConfig) throws ServletException {
        String appName = filterConfig.getInitParameter("appName");
        this.shortAppName = filterConfig.getInitParameter("shortAppName");

        WorkManager workManager = new FooWorkManager(new ThreadPool(1, 1, 1));

        try {
            this.slaLogInstance = SLALogConfig.getConfiguredInstance(appName, this.shortAppName, workManager);
        } catch (SLALogConfigException ex) {
            log.error("Could not configure SLA logging for application " + appName, ex);
        }
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
                         FilterChain filterChain)
            throws IOException, ServletException {

        // Build the log point name for the coming SLALog item
        String operation = "testOperation";
        String logPointName = this.shortAppName + "." + operation;
        SLALogItem logItem = createLogItem(operation, logPointName);
        setLogItemClient(logItem, servletRequest);

        try {
            filterChain.doFilter(servletRequest, servletResponse);
            // Reached only when the chain returns normally. An Error skips both result calls, so
            // store records the item as failed with the placeholder message.
            setLogItemOk(logItem);
        } catch (ServletException e) {
            setLogItemFailed(logItem, e);
            throw e;
        } catch (IOException e) {
            setLogItemFailed(logItem, e);
            throw e;
        } catch (RuntimeException e) {
            setLogItemFailed(logItem, e);
            throw e;
        } finally {
            // Runs after a failure is marked and before it is rethrown. If storing throws, that
            // RuntimeException replaces the request's own exception.
            storeLogItem(logPointName, logItem);
        }
    }

    private void setLogItemClient(SLALogItem logItem, ServletRequest servletRequest) {
        // The client behind a proxy, from the forwarding headers, else the socket address
        if (logItem != null && servletRequest instanceof HttpServletRequest) {
            logItem.setClient(new NSPAwareRequestWrapper((HttpServletRequest) servletRequest).getRemoteAddr());
        }
    }

    private void setLogItemOk(SLALogItem logItem) {
        if (logItem != null) {
            logItem.setCallResultOk();
        }
    }

    private void setLogItemFailed(SLALogItem logItem, Exception ex) {
        if (logItem != null) {
            // getMessage() may be null, which leaves the item failed with a null error message.
            logItem.setCallResultError(ex.getMessage());
        }
    }

    private void storeLogItem(String logPointName, SLALogItem logItem) {
        try {
            if (logItem != null) {
                logItem.store();
            }
        } catch (SLALogException slaEx) {
            log.error("Could not perform SLA logging of logpoint " + logPointName + " due to exception", slaEx);
            // Turns a logging failure into a failure of the request itself.
            throw new RuntimeException(slaEx);
        }
    }

    private SLALogItem createLogItem(String operation, String logPointName) {
        // Null means no logging for this request, which is why every helper checks for it.
        SLALogItem logItem = null;
        if (this.slaLogInstance != null) {
            try {
                // Both arguments come out equal, for example "abc.testOperation" twice.
                logItem = this.slaLogInstance.getSLALogger().createLogItem(logPointName, this.shortAppName + "." + operation);
            } catch (Exception ex) {
                log.error("Could not instantiate SLA log item", ex);
            }
        }
        return logItem;
    }
}
