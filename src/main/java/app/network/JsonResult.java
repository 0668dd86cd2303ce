/*
 * Result that carries the parsed JSON object when a request succeeds.
 */
package app.network;

import org.json.JSONObject;

public class JsonResult extends BaseResult {

	private JSONObject json;

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}
}
