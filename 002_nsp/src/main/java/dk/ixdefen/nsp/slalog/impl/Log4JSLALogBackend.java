package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;
import dk.ixdefen.nsp.slalog.api.SLALogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

public class Log4JSLALogBackend implements SLALogBackend {

    private static Logger log = Logger.getLogger(Log4JSLALogBackend.class);
    /**
     * SLA records go to their own category, apart from the diagnostic logger above, so they can be
     * routed and enabled on their own.
     */
    private static Logger slalog = Logger.getLogger("dk.ixdefen.nsp.slalogdata");

    private static final SimpleDateFormat DATE_FORMAT = 
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    
    public String getName() {
        return Log4JSLALogBackend.class.getName();
    }

    public void log(SLALogger logger, List<SLALogItem> batch)
			throws SLALogException {
	    
	    //Performance: Escape log if not enabled!  
		if (!slalog.isInfoEnabled())
			return;
		
		// Precondition: the logger must be an SLALoggerImpl and every item an SLALogItemImpl, or a
		// ClassCastException is thrown.
		SLALoggerImpl logImpl = (SLALoggerImpl) logger;
		
        for (SLALogItem logItem : batch) {
            SLALogItemImpl logItemImpl = (SLALogItemImpl) logItem;
            
            logItem(logImpl, logItemImpl);
        }
	}

	static void logItem(SLALoggerImpl logImpl, SLALogItemImpl logItemImpl) {
		
		StringBuilder builder = new StringBuilder();
		// Item times are nanosecond counts, so the logger turns them into wall-clock dates for the
		// millisecond format.
		Date startDate = logImpl.nanoToDate(logItemImpl.getStartTimeNanos());
		Date endDate = logImpl.nanoToDate(logItemImpl.getEndTimeNanos());
		
		// Duration is end minus start nanos, divided by 1000 with the fraction dropped; 2,500,700
		// ns gives "2500 microseconds". RequestSize and ReplySize are written unquoted.
		builder.append("LogPoint=\"")
			.append(logItemImpl.getLogPoint())
			.append("\"")
			.append(" LogPointUniqId=\"")
			.append(logItemImpl.getLogPointUniqId())
			.append("\"")
			.append(" StartTime=\"")
            .append(DATE_FORMAT.format(startDate))
			.append("\"")
			.append(" EndTime=\"")
			.append(DATE_FORMAT.format(endDate))
            .append("\"")
            .append(" Duration=\"")
            .append("" + ((logItemImpl.getEndTimeNanos() - logItemImpl.getStartTimeNanos()) / 1000))
            .append(" microseconds\"")
			.append(" MessageId=\"")
			.append(replaceIfEmpty(logItemImpl.getMessageId()))
			.append("\"")
            .append(" RequestSize=")
            .append(logItemImpl.getRequestSize())
            .append("")
            .append(" ReplySize=")
            .append(logItemImpl.getReplySize())
            .append("");
			
        // An error message is written only for failed calls.
        if (logItemImpl.isCallOk()) {
            builder.append(" Result=OK");
        } else {
            builder.append(" Result=ERROR (\"").append(replaceIfEmpty(logItemImpl.getErrorMessage())).append("\")");
        }
        
		builder.append(" ClientIP=\"")
			.append(replaceIfEmpty(logItemImpl.getClient()))
			.append("\"");
		
		builder.append(" SOAPOperation=\"")
			.append(replaceIfEmpty(logItemImpl.getSourceOperation()))
			.append("\"")
			.append(" SOAPEndpoint=\"")
			.append(replaceIfEmpty(logItemImpl.getSourceEndpoint()))
			.append("\"")
			.append(" SOAPAction=\"")
			.append(replaceIfEmpty(logItemImpl.getSourceSOAPAction()))
			.append("\"")
			.append(" TargetSOAPOperation=\"")
			.append(replaceIfEmpty(logItemImpl.getTargetOperation()))
			.append("\"")
			.append(" TargetSOAPEndpoint=\"")
			.append(replaceIfEmpty(logItemImpl.getTargetEndpoint()))
			.append("\"");

		// The count comes before the entries, and the entries follow the map's own key order.
		Map<String, String> callParameters = logItemImpl.getCallParameters();
		
		builder
			.append(" GenericCallParms(")
			.append(callParameters.size())
			.append(")= { ");
		
		// The flag puts " , " only between entries; an empty map gives "GenericCallParms(0)= {
		// }".
		boolean first = true;
		for (String key : callParameters.keySet()) {
			if (!first) {
				builder
					.append(" , ");
			} else {
				first = false;
			}
			builder
				.append("(\"")
				.append(key)
				.append("\",\"")
				.append(replaceIfEmpty(callParameters.get(key)))
				.append("\")");
		}

		builder
			.append(" }");

		// Each item becomes exactly one info line.
		slalog.info(builder.toString());
	}
    
    
    /**
     * The warning matters because log() silently drops every batch while info is disabled.
     */
    public void configure(Properties props) {
        logWhereTheSlaLogGoes();
        
        if (!slalog.isInfoEnabled()) {
            log.warn("Info category on SLA Log4j category " + 
                    slalog.getName() + " not enabled, although Log4j " +
            "backend is configured. No logging will take place");
        }
    }

    /**
     * Only console and file appenders are named. Additivity is shown because, when true, records
     * also reach the parent categories' appenders.
     */
    private void logWhereTheSlaLogGoes() {
    	Enumeration allAppenders = slalog.getAllAppenders();
    	
    	String message = "SLA Logging to:";
    	while(allAppenders.hasMoreElements()) {
    		Appender appender = (Appender)allAppenders.nextElement();
    		if(appender instanceof ConsoleAppender) {
    			message += " Console ";
    		}
    		if(appender instanceof FileAppender) {
    			FileAppender fApp = (FileAppender)appender;
    			message += " File " + fApp.getFile() + " ";
    		}
    	}
    	message += " additivity:" + slalog.getAdditivity();
    	log.info(message);
	}

	/**
	 * Null and "" both become "<empty>", so no quoted field is ever blank.
	 */
	private static String replaceIfEmpty(String str) {
		String result = str;
        if (result == null || result.length()==0) result = "<empty>";
        return result;
    }

    

}
