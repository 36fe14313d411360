package dk.ixdefen.nsp.slalog.api;

import commonj.work.Work;

import java.util.List;

/**
 * SLALogConfig adds every instantiated backend through addLogBackend before handing the logger
 * out.
 */
public interface SLALogger {

	/** Create a log item for the given log point.
	 *
	 * @param logPoint the name of the point log 
	 * @param logPointUniqId the uniq Id of the point log
	 * @return the data
	 */
	public SLALogItem createLogItem(String logPoint, String logPointUniqId);

	public List<Work> getLogProcessorWorkItems();
	
	/** Add a SLALogBacken to the processing facility */
	public void addLogBackend(SLALogBackend logBackend);
}
