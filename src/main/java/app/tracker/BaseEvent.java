/*
 * Base event that is itself a JSON object; getName returns whatever eventName a subclass assigns,
 * or null if none.
 */
package app.tracker;

import org.json.JSONObject;

public abstract class BaseEvent extends JSONObject implements Event {

    protected String eventName;

    @Override
    public String getName() {
        return eventName;
    }
}
