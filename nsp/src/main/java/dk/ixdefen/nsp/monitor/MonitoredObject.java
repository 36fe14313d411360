package dk.ixdefen.nsp.monitor;

/**
 * The super object for monitored objects that MUST be implemented
 * by classes which should be monitored
 *
 */
public abstract class MonitoredObject
{

    /**
     * Set by subclasses, e.g. in their constructors; this class never assigns it.
     */
    protected String name;

    /**
     * Get the monitored object's defined name
     * @return
     */
    public String getName(){
        return name;
    }

    /**
     * This method returns a MonitoredResult
     * the requirement for a "alive" MonitoredObject is:
     * return a MonitoredResult with isAlive status = true
     *
     * @return MonitoredResult
     */
    public abstract MonitoredResult isAlive();
}
