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

/**
 * Writes each log item as one info line to the log4j category dk.ixdefen.nsp.slalogdata.
 */
public class Log4JSLALogBackend implements SLALogBackend {
	/** Logger for this class */
	private static Logger log = Logger.getLogger(Log4JSLALogBackend.class);
	/** SLALogData to Log4j */
	private static Logger slalog=Logger.getLogger("dk.ixdefen.nsp.slalogdata");
	/** Date format to use; not thread-safe, so used only inside the synchronized logItem */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public String getName() {
		return Log4JSLALogBackend.class.getName();
	}


	/**
	 * Checking the category once per batch skips all formatting when info is disabled. The logger
	 * and items must be the Impl types, or the casts throw ClassCastException.
	 */
	public void log(SLALogger sloLogger, List<SLALogItem> batch) throws SLALogException
	{
		// Do nothing, if the log4j log category is disabled
		if (!slalog.isInfoEnabled())
			return;
		
		// Log all log items on log4j "slalog"  category
		SLALoggerImpl logImpl = (SLALoggerImpl) sloLogger;
		for (SLALogItem logItem : batch) {
			SLALogItemImpl logItemImpl = (SLALogItemImpl) logItem;
			logItem(logImpl, logItemImpl);
		
		}
	}
	
	static synchronized void logItem(SLALoggerImpl sloLogger, SLALogItemImpl logItem )
	{
		StringBuilder sb = new StringBuilder();
		
		// Item times are nanosecond counts, so the logger turns them into wall-clock dates for the
		// millisecond format.
		Date startDate=sloLogger.nanoToDate(logItem.getStartTimeNanos());
		Date endDate=sloLogger.nanoToDate(logItem.getEndTimeNanos());
		
		// generalproperties from logItem, e.g. "LogPoint" + "Status" 
		// Duration is end minus start nanos, divided by 1000 with the fraction dropped; 2,500,700
		// ns gives "2500 microseconds". RequestSize and ReplySize are written unquoted.
		sb
			.append("LogPoint=\"").append(logItem.getLogPoint()).append("\"")
			.append(" LogPointUniqId=\"").append(logItem.getLogPointUniqId()).append("\"")
			.append(" StartTime=\"").append(DATE_FORMAT.format(startDate)).append("\"")
			.append(" EndTime=\"").append(DATE_FORMAT.format(endDate)).append("\"")
			.append(" Duration=\"").append((logItem.getEndTimeNanos() -logItem.getStartTimeNanos())/1000).append(" microseconds\"")
			.append(" MessageId=\"").append( replaceIfEmpty(logItem.getMessageId())).append("\"") 
			.append(" RequestSize=").append( logItem.getRequestSize() )
			.append(" ReplySize=").append( logItem.getReplySize() );

		// An error message is written only for failed calls.
		if( logItem.isCallOk() ){
			sb.append( " Result=OK" );
		} else {
			sb.append( " Result=ERROR (\"" ).append( replaceIfEmpty(logItem.getErrorMessage()) ).append( "\")" );
		}

		sb.append(" ClientIP=\"").append(replaceIfEmpty(logItem.getClient() ) ).append("\"" );

		sb
			.append(" SOAPOperation=\"").append(replaceIfEmpty(logItem.getSourceOperation())).append( "\"")
			.append(" SOAPEndpoint=\"").append(replaceIfEmpty(logItem.getSourceEndpoint())).append( "\"")
			.append(" SOAPAction=\"").append(replaceIfEmpty(logItem.getSourceSOAPAction())).append( "\"")
			.append(" TargetSOAPOperation=\"").append(replaceIfEmpty(logItem.getTargetOperation())).append( "\"")
			.append(" TargetSOAPEndpoint=\"").append(replaceIfEmpty(logItem.getTargetEndpoint())).append( "\"");

		Map <String, String> callParameters=logItem.getCallParameters();

		// The count comes before the pairs, e.g. GenericCallParms(2)= { ("a","1") , ("b","2") }.
		// Keys are printed as given; only values get the <empty> replacement.
		sb.append( " GenericCallParms(" ).append( callParameters.size() ).append( ")= { "	);

		boolean first=true;
		for (String key : callParameters.keySet()) {
			if (!first)
				sb.append( " , " );
			else 
				first=false;
			
			sb.append( "(\"" ).append( key ).append( "\",\"" ).append( replaceIfEmpty(callParameters.get(key)) ).append( "\")" );
		}
		sb.append( " }" );

		// data is on log4j "slalog" category
		// Each item becomes exactly one info line.
		slalog.info(sb.toString());
		
	}
	
	/**
	 * props is not read. This only reports the appenders and warns when info is disabled.
	 * The warning matters because log() silently drops every batch while info is disabled.
	 */
	public void configure(Properties props) {
		logWhereTheSlaLogGoes();
		if (!slalog.isInfoEnabled())
		{
			log.warn(
					"Info category on SLA Log4j category "
							+ slalog.getName() + " not enabled, although Log4j backend is configured. "
							+ "No logging will take place");
		}
	}

	/**
	 * Only console and file appenders are named. Additivity is shown because, when true, records
	 * also reach the parent categories' appenders.
	 */
	@SuppressWarnings("unchecked")
	private void logWhereTheSlaLogGoes() {
		// Log up the SLALog4j category logging, show the appenders
		Enumeration<Appender> allAppenders = slalog.getAllAppenders();
		String message = "SLA Logging to:";
		while (allAppenders.hasMoreElements()) {
			Appender appender = allAppenders.nextElement();
			if (appender instanceof ConsoleAppender)
			{
				message += " Console ";
			}
			if (appender instanceof FileAppender)
			{
				FileAppender fileAppender = (FileAppender) appender;
				message += " File " + fileAppender.getFile() + " ";
			}
		}
		// With additivity true, records also reach parent appenders that are not listed here.
		message += " additivity:" + slalog.getAdditivity();
		log.info(message);
	}
	
	/** If string is null or has length == 0, return "<empty>, otherwise return the input string */
	private static String replaceIfEmpty(String str)
	{
		// Null and empty both render as <empty>, so no quoted field is printed blank.
		String result = str;
		if (result == null || result.length() == 0)
		{
			result = "<empty>";
		}
		return result;
	}
	
}
