// Stand-in for the business platform's event subscription service (kd.bos.servicehelper.workflow): records each event and payload in memory.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EventServiceHelper {

    private static final Log log = LogFactory.getLog(EventServiceHelper.class);

    private static final List<String[]> EVENTS = new ArrayList<>();

    private EventServiceHelper() {
    }

    public static synchronized void triggerEventSubscribe(String eventNumber, String payload) {
        // This stub only records the event and payload here and logs them; no subscriber runs,
        // unlike the platform service, which hands the event on to its subscriptions.
        EVENTS.add(new String[]{eventNumber, payload});
        log.info("event {}: {}", eventNumber, payload);
    }
}
