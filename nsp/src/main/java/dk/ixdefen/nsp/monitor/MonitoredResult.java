package dk.ixdefen.nsp.monitor;

/**
 * 
 * MonitoredResult
 * holds the value OK or ERROR of the status for isAlive
 * to the build the status string:
 * MonitoredResult.getStatus()
 *
 */
public class MonitoredResult
{

    protected String name = null;
    protected String statusMessage = null;
    protected Boolean isAlive = null; 
    protected String status = null;

    public MonitoredResult(String name, boolean isAlive, String statusMessage){
        this.name = name;
        this.isAlive = isAlive;
        this.statusMessage = statusMessage;
        // The status is fixed at construction as name=OK or name=ERROR, e.g. "db=ERROR". A null
        // name makes the StringBuilder constructor throw.
        this.status = new StringBuilder(name).append("=").append(isAlive ? Monitor.OK : Monitor.ERROR).toString();
    }

    public String getName(){
        return this.name;
    }

    /**
     * Never null, because the constructor takes a primitive boolean.
     */
    public Boolean isAlive(){
        return this.isAlive;
    }

    public String getStatus(){
        return this.status;
    }

    public String getStatusMessage(){
        return this.statusMessage;
    }
}
