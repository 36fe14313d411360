/*
 * Captures one round of monitor results and renders it once, in the constructor, into a one-line
 * header and a multi-line body; the getters only return what was stored. The header starts with OK
 * or ERROR, taken from isAllAlive, then lists each result's status in parentheses, e.g.
 * OK(db=OK,web=OK). The body gives each result a separator line, its status line and its status
 * message. A null or empty result list leaves both header and body empty.
 */
package dk.ixdefen.nsp.monitor;

import java.util.Date;
import java.util.List;

/**
 * 
 * MonitoredResultsHolder:
 * holds the MonitoredResults and build the resultsHeader string
 * with individual status for each monitored object
 *
 */
public class MonitoredResultsHolder
{
    protected Date date = null;
    protected Boolean isAllAlive = null;
    protected List<MonitoredResult> monitoredResults = null;

    protected StringBuilder header = new StringBuilder();
    protected StringBuilder body = new StringBuilder();

    public MonitoredResultsHolder(Date date, boolean isAllAlive, List<MonitoredResult> monitoredResults){
        this.date = date;
        this.isAllAlive = isAllAlive;
        this.monitoredResults = monitoredResults;

        if(monitoredResults != null && monitoredResults.size()>0)
        {
            
            if(isAllAlive) {
                header.append(Monitor.OK);
            }
            else {
                header.append(Monitor.ERROR);
            }
            header.append("(");
            
            boolean first = true;
            for (MonitoredResult result : monitoredResults) 
            {
                body.append(Monitor.SEPARATOR);
                if(first)
                {
                    first=false;
                }
                else
                {
                    // The comma goes before every status except the first, so three results give
                    // two commas.
                    header.append(",");
                }
                header.append(result.getStatus());
                body.append(result.getStatus() + "\n");           
                body.append(result.getStatusMessage()).append("\n");

            }
            header.append(")");
        }

    }

    public Date getDate(){
        return date;
    }

    public boolean isAllAlive(){
        return isAllAlive;
    }

    public List<MonitoredResult> getMonitoredResults(){
        return monitoredResults;
    }

    public String getResultsHeader(){
        return header.toString();
    }

    public String getResultsBody(){
        return body.toString();
    }

    @Override
    public String toString(){
        // The capacity covers the header, the body and the newline between them.
        return new StringBuilder(header.length()+body.length()+2).append(header).append("\n").append(body).toString();
    }
}
