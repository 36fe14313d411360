package dk.ixdefen.nsp.slalog.api;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test backend that records the items it receives and the properties it is configured with.
 * Every instance is kept, so tests reach the ones that SLALogConfig instantiates.
 */
public class RecordingBackend implements SLALogBackend {

    static final List<RecordingBackend> INSTANCES = new CopyOnWriteArrayList<RecordingBackend>();

    final List<SLALogItem> items = new CopyOnWriteArrayList<SLALogItem>();
    volatile Properties configProps;

    public RecordingBackend() {
        INSTANCES.add(this);
    }

    static RecordingBackend last() {
        return INSTANCES.get(INSTANCES.size() - 1);
    }

    public String getName() {
        return RecordingBackend.class.getName();
    }

    public void log(SLALogger logger, List<SLALogItem> batch) {
        items.addAll(batch);
    }

    public void configure(Properties props) {
        configProps = props;
    }
}
