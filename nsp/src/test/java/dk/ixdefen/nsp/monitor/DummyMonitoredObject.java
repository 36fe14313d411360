/*
 * Test double for the monitor: each check reports the fixed name, liveness flag and message given
 * to its constructor.
 */
package dk.ixdefen.nsp.monitor;

public class DummyMonitoredObject extends MonitoredObject{

	protected String message = null;
	protected Boolean isAlive = null;
	
	public DummyMonitoredObject(String name, boolean isAlive, String message) {
		this.name = name;
		this.isAlive  = isAlive;
		this.message = message;
	}

	@Override
	public MonitoredResult isAlive() {
		return new MonitoredResult(name, isAlive, message);
	}

}
