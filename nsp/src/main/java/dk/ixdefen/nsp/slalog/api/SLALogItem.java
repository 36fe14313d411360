package dk.ixdefen.nsp.slalog.api;

public interface SLALogItem {

	/**
	 * Get the name of the LogPoint for this logging
	 */
	public String getLogPoint();
	
	/**
	 * Get the UniqID identifying the node owning this LogPoint
	 * See SLALogger.createLogItem
	 */
	public String getLogPointUniqId();
	
    /**
     * The values are treated as nanoseconds: the log4j backend divides end minus start by 1000 to
     * report microseconds.
     */
    public void setStartTimeNanos(long startTimeNanos);
    public void setEndTimeNanos(long endTimeNanos);
    public void setMessageId(String messageid);
    public void setSourceOperation(String operation);
    public void setSourceEndpoint(String endpoint);
    public void setSourceSOAPAction(String operation);
    public void setTargetOperation(String operation);
    public void setTargetEndpoint(String endpoint);
    public void setClient(String client);
    public void setRequestSize(long size);
    public void setReplySize(long size);
    public void addCallParameter(String key, String value);
    public void setCallResultOk();
    public void setCallResultError(String result);
	/**
	 * Errors while storing surface as SLALogException.
	 */
	public void store() throws SLALogException;
    
}
