/*
 * Tracker event whose JSON holds a numeric-string "tag" and a "content" object of name/value
 * pairs, and whose getName returns that tag. Each track method builds a pair list, usually with
 * the current millisecond time as "time", and passes it to the list constructor, which returns a
 * new event that EventQueue can send. The methods read no state of the instance they are called
 * on, so an empty one from the no-argument constructor can be used to call them.
 */
package app.tracker;

import android.text.TextUtils;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;

import java.util.ArrayList;
import java.util.HashMap;

import app.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerEvent extends BaseEvent {

    /**
     * Pairs are written in list order, so a repeated name keeps its last value, and under
     * org.json's put a null value removes the key. A JSONException stops the loop before tag and
     * content are set.
     */
    public TrackerEvent(String tag, ArrayList<NameValuePair> eventArray) {
        eventName = tag;
        JSONObject params = new JSONObject();
        try {
            for (NameValuePair nameValuePair : eventArray) {
                params.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            put("tag", tag);
            put("content", params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        // Returns this object, so the queued JSON is the event itself.
        return this;
    }


    /**
     * Link click uses tag "7", with the type chosen as in buildLinkEvent.
     */
    public TrackerEvent trackLinkClick(Link link, String ctClickType) {
        return buildLinkEvent(link, ctClickType, "7");
    }



    /**
     * 点击链接评论事件
     */
    public TrackerEvent trackCommentClick(Link link, int subject_id, String type) {
        Logger.debug("CTTracker  ct click --点击链接评论事件---type :" + type);
        ArrayList<NameValuePair> params = new ArrayList<>();
        // link may be null; then only subjectId (if nonzero), type and time are sent.
        if (link != null) {
            params.add(new BasicNameValuePair("id", String.valueOf(link.getId())));
            if (!TextUtils.isEmpty(link.getRecommendCategory())) {
                params.add(new BasicNameValuePair("recommendCategory", link.getRecommendCategory()));
            }
        }
        // subjectId comes from the argument when it is nonzero, otherwise from the link when that
        // is nonzero, otherwise it is left out; for example, subject_id 0 with a link subject of
        // 12 sends "12".
        if (subject_id != 0) {
            params.add(new BasicNameValuePair("subjectId", String.valueOf(subject_id)));
        } else if (link != null && link.getSubject_id() != 0) {
            params.add(new BasicNameValuePair("subjectId", String.valueOf(link.getSubject_id())));
        }
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("time", System.currentTimeMillis() + ""));
        return new TrackerEvent("0", params);
    }

    public Event trackCtClick(Link link) {
        HashMap<String, String> ctMap = link.getCtTrackerMap();
        // Throws NumberFormatException when the map has no numeric "subjectId", and
        // NullPointerException when the link or its map is null.
        return trackCommentClick(link, Integer.parseInt(ctMap.get("subjectId")), ctMap.get("ct_click_type"));
    }

    /**
     * 创建评论
     */
    public TrackerEvent trackCommentCreate(int link_id, String recommendCategory, String type) {
        Logger.debug("ct click --创建评论---type :" + type + "tag : 2");
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(link_id)));
        params.add(new BasicNameValuePair("time", System.currentTimeMillis() + ""));
        // Here recommendCategory comes from the argument rather than from a Link.
        params.add(new BasicNameValuePair("recommendCategory", recommendCategory));
        params.add(new BasicNameValuePair("type", type));
        return new TrackerEvent("2", params);
    }

    /**
     * Sends the link's ct_click_type when its tracker map holds a non-empty one, and otherwise the
     * type argument; for example, a map entry "3" with argument "1" sends type "3". Link open (tag
     * "1") and link click (tag "7") both come through here, and link must not be null.
     */
    public TrackerEvent buildLinkEvent(Link link, String type, String tag) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(link.getId())));
        params.add(new BasicNameValuePair("time", System.currentTimeMillis() + ""));
        if (link.getCtTrackerMap() != null && link.getCtTrackerMap().size() > 0 &&
                !TextUtils.isEmpty(link.getCtTrackerMap().get("ct_click_type"))) {
            params.add(new BasicNameValuePair("type", link.getCtTrackerMap().get("ct_click_type")));
            Logger.debug("ct click -----type :" + link.getCtTrackerMap().get("ct_click_type") + "-tag : " + tag);
        } else {
            Logger.debug("ct click -----type :" + type + "-tag : " + tag);
            params.add(new BasicNameValuePair("type", type));
        }

        params.add(new BasicNameValuePair("recommendCategory", link.getRecommendCategory()));
        return new TrackerEvent(tag, params);
    }

    /**
     * A heartbeat carries only the time, under tag "8".
     */
    public TrackerEvent trackHeartbeat() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("time", System.currentTimeMillis() + ""));
        return new TrackerEvent("8", params);
    }

    /**
     * 拉取事件
     */
    public TrackerEvent trackPull(String type) {
        Logger.debug("ct click ---拉取事件--type :" + type);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("time", System.currentTimeMillis() + ""));
        params.add(new BasicNameValuePair("type", type));
        return new TrackerEvent("9", params);
    }

    /**
     * 私藏事件
     */
    public TrackerEvent trackSave(Link link, Subject subject, String type) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(link.getId())));
        // subjectId is added only when subject is non-null and type is "1". The check uses the
        // argument, before the map below may replace the type that is sent, and a null type throws
        // here.
        if (subject != null && !TextUtils.isEmpty(String.valueOf(subject.getId())) && type.equals("1")) {
            params.add(new BasicNameValuePair("subjectId", String.valueOf(subject.getId())));
        }
        params.add(new BasicNameValuePair("recommendCategory", link.getRecommendCategory()));
        if (link.getCtTrackerMap() != null && link.getCtTrackerMap().size() > 0 &&
                !TextUtils.isEmpty(link.getCtTrackerMap().get("ct_click_type"))) {
            params.add(new BasicNameValuePair("type", link.getCtTrackerMap().get("ct_click_type")));
            Logger.debug("ct click --私藏----type :" + link.getCtTrackerMap().get("ct_click_type"));
        } else {
            Logger.debug("ct click --私藏----type :" + type);
            params.add(new BasicNameValuePair("type", type));
        }

        params.add(new BasicNameValuePair("time", System.currentTimeMillis() + ""));
        return new TrackerEvent("6", params);
    }

    /**
     * 分享事件
     */
    public TrackerEvent trackShare(Link link, String type) {
        Logger.debug("ct click --分享---type :" + type + "tag : 4");
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(link.getId())));
        // Share sends the type argument as is, without the ct_click_type override that the link
        // builders apply.
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("time", System.currentTimeMillis() + ""));
        params.add(new BasicNameValuePair("recommendCategory", link.getRecommendCategory()));
        return new TrackerEvent("4", params);
    }

    public TrackerEvent trackInterval(long startTime, long leaveTime) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // Both times go out as decimal strings, with leaveTime under "intervalTime"; no "time"
        // pair is added.
        params.add(new BasicNameValuePair("startTime", String.valueOf(startTime)));
        params.add(new BasicNameValuePair("intervalTime", String.valueOf(leaveTime)));
        return new TrackerEvent("3", params);
    }


    public TrackerEvent trackLinkOpen(Link link, String type) {
        return buildLinkEvent(link, type, "1");
    }


    public TrackerEvent() {
    }

    /**
     * 空事件
     */
    public TrackerEvent trackEmpty() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // An empty list gives content {} under tag "10", with no time.
        return new TrackerEvent("10", params);
    }
}
