/*
 * Sends admin requests for the about, home, ping and stop endpoints and turns the replies into
 * Result objects, using the inherited parseT and the Gson type tokens declared here. Calls without
 * a host go through the inherited get against the cluster. The host and port overloads wrap that
 * single server in a list and use the private get, which tries each listed server in order. The
 * home and ping methods unwrap the Admin payload into a Result<String> that keeps the same code
 * and carries the Admin's message.
 */
package com.belvinia.im;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.belvinia.im.base.BasicClient;
import com.belvinia.im.base.RunningServer;
import com.belvinia.im.config.IMClientServiceURL;
import com.belvinia.im.config.ServiceURL;
import com.belvinia.im.log.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdminClient extends BasicClient {
	/**
	 * Gson type tokens keep the generic Result parameter at runtime, so parseT can build the
	 * nested type instead of a bare map.
	 */
	protected static final Type SERVER_TYPE = new TypeToken<Result<RunningServer>>() {
	}.getType();
	protected static final Type BOOLEAN_TYPE = new TypeToken<Result<Boolean>>() {
	}.getType();
	protected static final Type ADMIN_TYPE = new TypeToken<Result<Admin>>() {
	}.getType();

	/**
	 * Like get, but asks the given servers in turn instead of the cluster's; the first answer is
	 * parsed and returned.
	 */
	private <T> T get(List<RunningServer> servers, ServiceURL urlConfig, Type respType, Object... requestParams)
			throws IOException {
		// Servers are tried in list order: an IOException from one is logged and the next is
		// tried, so the first reply that parses is returned.
		for (RunningServer server : servers) {
			try {
				return parseT(httpGet(urlConfig.generateUrl(server.getHost(), server.getPort().toString(), requestParams)), respType);
			} catch (IOException e) {
				LogUtils.writeLog(TAG, "get", e);
			}
		}
		// Reached when the list is empty or every server failed; the individual causes were only
		// logged.
		throw new IOException("ok-http request error");
	}

	public Result<RunningServer> about() throws IOException {
		return get(IMClientServiceURL.ABOUT, SERVER_TYPE);
	}

	public Result<String> home() throws IOException {
		Result<Admin> result = get(IMClientServiceURL.HOME, ADMIN_TYPE);
		Result<String> result_1 = null;
		// A null parsed result gives a null return rather than a Result with no response.
		if (result != null) {
			result_1 = new Result<String>();
			result_1.setCode(result.getCode());
			result_1.setResp(result.getResp().getMessage());
		}
		return result_1;
	}

	public Result<String> home(String host, Integer port) throws IOException {
		// The given host and port become a one-element list, so only that server is asked and a
		// failure throws IOException with no other server to fall back to.
		List<RunningServer> servers = new ArrayList<RunningServer>();
		RunningServer server = new RunningServer();
		server.setHost(host);
		server.setPort(port);
		servers.add(server);

		Result<Admin> result = get(servers, IMClientServiceURL.HOME, ADMIN_TYPE);
		Result<String> result_1 = null;
		if (result != null) {
			result_1 = new Result<String>();
			result_1.setCode(result.getCode());
			result_1.setResp(result.getResp().getMessage());
		}
		return result_1;
	}

	public Result<String> ping() throws IOException {
		Result<Admin> result = get(IMClientServiceURL.PING, ADMIN_TYPE);
		Result<String> result_1 = null;
		if (result != null) {
			result_1 = new Result<String>();
			result_1.setCode(result.getCode());
			result_1.setResp(result.getResp().getMessage());
		}
		return result_1;
	}

	public Result<String> ping(String host, Integer port) throws IOException {
		List<RunningServer> servers = new ArrayList<RunningServer>();
		RunningServer server = new RunningServer();
		server.setHost(host);
		server.setPort(port);
		servers.add(server);

		Result<Admin> result = get(servers, IMClientServiceURL.PING, ADMIN_TYPE);
		Result<String> result_1 = null;
		if (result != null) {
			result_1 = new Result<String>();
			result_1.setCode(result.getCode());
			result_1.setResp(result.getResp().getMessage());
		}
		return result_1;
	}

	public Result<Boolean> stop() throws IOException {
		JsonObject jsonObject = new JsonObject();
		// An empty JsonObject is passed as the request parameter that generateUrl receives for
		// this endpoint.
		return get(IMClientServiceURL.STOP, BOOLEAN_TYPE, jsonObject);
	}

	public Result<Boolean> stop(String host, Integer port) throws IOException {
		List<RunningServer> servers = new ArrayList<RunningServer>();
		RunningServer server = new RunningServer();
		server.setHost(host);
		server.setPort(port);
		servers.add(server);

		JsonObject jsonObject = new JsonObject();
		return get(servers, IMClientServiceURL.STOP, BOOLEAN_TYPE, jsonObject);
	}
}
