/*
 * Process-wide singleton that buffers tracker events in memory and, on flush, sends them in one
 * upload together with the header JSON and any batch the upload API had stored. enqueue,
 * refreshHeader and flush all lock the one instance, so adds never interleave with a flush. The
 * instance is its own upload listener, and both the success and failure callbacks clear the stored
 * batch.
 */
package app.tracker;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UploadStatApi;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventQueue implements ResultCallback {

    private LinkedList queue;
    private UploadStatApi store = new UploadStatApi(EvneNiaApp.appContext);
    private JSONArray pendingEvents;
    /**
     * Created when the class is first used, so the store field reads EvneNiaApp.appContext at that
     * moment.
     */
    private static EventQueue INSTANCE = new EventQueue();

    private EventQueue() {
        store.setListener(this);
        queue = new LinkedList();
    }

    public static EventQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void enqueue(Event event) {
        queue.add(event);
    }

    public synchronized void refreshHeader() {
        RequestHeader.getHeader().reset();
    }

    public synchronized void flush() {
        // With an empty queue nothing is sent, so a stored batch waits until some event is
        // enqueued.
        if (queue.size() > 0) {
            // 添加HEAD部分
            JSONObject builder = RequestHeader.getHeader().toJson();
            // 添加事件队列
            JSONObject eventQueue = new JSONObject();
            // Queued events are appended after the stored ones, in insertion order.
            pendingEvents = UploadStatApi.getUploadData(EvneNiaApp.appContext);
            if (pendingEvents == null) {
                pendingEvents = new JSONArray();
            }
            for (Object aQueue : queue) {
                Event event = (Event) aQueue;

                JSONObject temp = new JSONObject();
                try {
                    temp.put(event.getName(), event.toJson());
                    pendingEvents.put(event.toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                eventQueue.put("event", pendingEvents);
                // builder is the shared RequestHeader object, because its toJson returns that
                // instance, so this body stays on it until the next flush or refreshHeader.
                builder.put("body", eventQueue);
                String content = builder.toString();
                store.uploadStatistic(1, content);
                // Cleared only after the upload call returns; a JSONException or OutOfMemoryError
                // above leaves the events queued for the next flush.
                queue.clear();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
    }

    @Override
    public void onReturnFailResult(int requestType, ApiResponse result) {
        UploadStatApi.saveUploadData(EvneNiaApp.appContext, null);
    }

    @Override
    public void onReturnSucceedResult(int requestType, ApiResponse result) {
        UploadStatApi.saveUploadData(EvneNiaApp.appContext, null);
    }
}
