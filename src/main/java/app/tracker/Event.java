package app.tracker;

import org.json.JSONObject;

/**
 * Implementations shown here return themselves from toJson.
 */
public interface Event {
    /**
     * @return 事件名称
     */
    String getName();

    /**
     * @return 事件转换为JSON格式对象
     */
    JSONObject toJson();
}
