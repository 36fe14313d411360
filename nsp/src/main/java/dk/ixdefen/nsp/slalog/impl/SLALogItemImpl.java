/*
 * Mutable record of one logged call: log point, start and end times, endpoints, client, sizes,
 * call parameters and outcome. The item is built bound to one SLALoggerImpl, and store() hands it
 * back to that logger. The outcome has three states: callOk stays null until setCallResultOk or
 * setCallResultError runs, and store() turns an unset outcome into a failure before handing the
 * item on. All fields are transient, so default Java serialization keeps none of them.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogException;
import dk.ixdefen.nsp.slalog.api.SLALogItem;

import java.util.HashMap;
import java.util.Map;

public class SLALogItemImpl implements SLALogItem {
	
	private transient String logPoint;
	private transient String logPointUniqId;
	/**
	 * These are System.nanoTime values, usable only as differences or through the logger's
	 * nanoToDate. An end time of 0 means unset, and the logger's store fills it in.
	 */
	private transient long startTimeNanos;
	private transient long endTimeNanos;
	private transient String messageId;
	private transient String sourceOperation;
	private transient String sourceEndpoint;
	private transient String sourceSOAPAction;
	private transient String targetOperation;
	private transient String targetEndpoint;
	private transient String client;
	private transient long requestSize;
	private transient long replySize;
	/**
	 * Boolean rather than boolean, so null can mean that no result was reported yet.
	 */
	private transient Boolean callOk;
	private transient String errorMessage;
	private final transient SLALoggerImpl slaLoggerImpl;
	/**
	 * The getter returns this live map, not a copy. Adding a key that is already present replaces
	 * its value.
	 */
	private final transient Map<String, String> callParameters = new HashMap<>();

	public SLALogItemImpl(String logPoint, String logPointUniqId, SLALoggerImpl loggerImpl) {
		super();
		this.logPoint = logPoint;
		this.logPointUniqId = logPointUniqId;
		slaLoggerImpl = loggerImpl;
	}

	public String getLogPoint() {
		return logPoint;
	}

	public String getLogPointUniqId() {
		return logPointUniqId;
	}

	public long getStartTimeNanos() {
		return startTimeNanos;
	}

	public void setStartTimeNanos(long startTimeNanos) {
		this.startTimeNanos = startTimeNanos;
	}

	public long getEndTimeNanos() {
		return endTimeNanos;
	}

	public void setEndTimeNanos(long endTimeNanos) {
		this.endTimeNanos = endTimeNanos;
	}
	
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSourceOperation() {
		return sourceOperation;
	}

	public void setSourceOperation(String operation) {
		this.sourceOperation = operation;
	}

	public String getSourceEndpoint() {
		return sourceEndpoint;
	}

	public void setSourceEndpoint(String endpoint) {
		this.sourceEndpoint = endpoint;
	}

	public String getSourceSOAPAction() {
		return sourceSOAPAction;
	}

	public void setSourceSOAPAction(String soapAction) {
		this.sourceSOAPAction = soapAction;
	}

	public String getTargetOperation() {
		return targetOperation;
	}

	public void setTargetOperation(String targetOperation) {
		this.targetOperation = targetOperation;
	}

	public String getTargetEndpoint() {
		return targetEndpoint;
	}

	public void setTargetEndpoint(String targetEndpoint) {
		this.targetEndpoint = targetEndpoint;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public long getRequestSize() {
		return requestSize;
	}

	public void setRequestSize(long requestSize) {
		this.requestSize = requestSize;
	}

	public long getReplySize() {
		return replySize;
	}

	public void setReplySize(long replySize) {
		this.replySize = replySize;
	}

	public Map<String, String> getCallParameters() {
		return callParameters;
	}

	public void addCallParameter(String key, String value) {
		callParameters.put(key, value);
	}

	public void setCallResultError(String message) {
		this.errorMessage = message;
		// errorMessage is set only here. A later setCallResultOk makes isCallOk true but leaves
		// the old message in place.
		this.callOk = Boolean.FALSE;
	}

	public void setCallResultOk() {
		this.callOk = Boolean.TRUE;
	}

	public boolean isCallOk() {
		// An outcome that was never set counts as not ok.
		return Boolean.TRUE.equals(callOk);
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void store() throws SLALogException {
		// For example, an item stored without either result call is logged with callOk false and
		// the placeholder message below.
		if (callOk == null) {
			this.callOk = Boolean.FALSE;
			this.errorMessage = "*UNKNOWN ERROR MESSAGE - CALL STATUS NOT SET*";
		}

		// The logger sets the end time if it is still 0 and puts the item on the queue of each
		// backend.
		slaLoggerImpl.store(this);
	}

	@Override
	public String toString() {
		// Includes the logger's own toString and every call parameter.
		return "SLALogItemImpl{" +
			"logPoint='" + logPoint + '\'' +
			", logPointUniqId='" + logPointUniqId + '\'' +
			", startTimeNanos=" + startTimeNanos +
			", endTimeNanos=" + endTimeNanos +
			", messageId='" + messageId + '\'' +
			", sourceOperation='" + sourceOperation + '\'' +
			", sourceEndpoint='" + sourceEndpoint + '\'' +
			", sourceSOAPAction='" + sourceSOAPAction + '\'' +
			", targetOperation='" + targetOperation + '\'' +
			", targetEndpoint='" + targetEndpoint + '\'' +
			", client='" + client + '\'' +
			", requestSize=" + requestSize +
			", replySize=" + replySize +
			", callOk=" + callOk +
			", errorMessage='" + errorMessage + '\'' +
			", slaLoggerImpl=" + slaLoggerImpl +
			", callParameters=" + callParameters +
			'}';
	}
}
