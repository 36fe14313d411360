package dk.ixdefen.nsp.monitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * Monitor:
 * Register different MonitoredObjects
 * and check if each object lives
 * each monitoredObject must implement an isAlive() method
 *
 */
public class Monitor 
{

    protected List<MonitoredObject> monitoredObjects = new ArrayList<MonitoredObject>();

    public static final String SEPARATOR = "-------------------------------------------\n";
    public static final String OK = "OK";
    public static final String ERROR = "ERROR";

    /**
     * Add a MonitoredObject to the Monitor
     * @param m
     */
    public void addMonitoredObject(MonitoredObject m){
        monitoredObjects.add(m);
    }

    /**
     * Check all monitoredObjects in the Monitor
     * and assemble the totalMonitoredResult holder
     * @return MonitoredResultHolder with total result for all monitoredObjects, or null if none are registered
     */
    public MonitoredResultsHolder checkMonitoredObjects(){

        // An empty monitor yields null rather than a holder, so callers must check before use.
        if(monitoredObjects.size()<1) {
            return null;
        }
        
        Boolean isAlive = null;
        List<MonitoredResult> results = new ArrayList<MonitoredResult>();
        MonitoredResult result = null;

        for (MonitoredObject monitoredObject : monitoredObjects) {
            // test MonitoredObject for its alive status
            result = monitoredObject.isAlive();
            // isAlive starts as null so the first result seeds it, and later results are ANDed in.
            // For example, true, false, true gives false. Every object is still checked after a
            // failure.
            isAlive =(isAlive != null) ? isAlive && result.isAlive() : result.isAlive();
            results.add(result);
        }
        // isAlive is non-null here because the list had at least one entry; the holder constructor
        // unboxes it.
        return new MonitoredResultsHolder(new Date(), isAlive, results);
    }
}
