/*
 * Pairs a numeric code and a server type with a URL template and expands the template with
 * String.format.
 */
package com.belvinia.im.config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidParameterException;

/**
 * 服务接口定义
 */
public class ServiceURL {
	private int serviceType;
	private int code;
	private String url;

	public ServiceURL(int code, String url, int serviceType) {
		this.code = code;
		this.url = url;
		this.serviceType = serviceType;
	}

	/**
	 * @param args
	 *            依次替换url中主机和端口之后的占位符，每个参数先进行utf-8的url编码。
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String generateUrl(String sHost, String sNodeIndex, Object... args) throws UnsupportedEncodingException {
		// Only a null array is rejected; a call with no extra arguments gets an empty array.
		if (args == null) {
			throw new InvalidParameterException();
		}
		String[] params = new String[args.length + 2];
		params[0] = sHost; 
		params[1] = sNodeIndex; 

		for (int i = 0; i < args.length; i++) {
			params[i + 2] = URLEncoder.encode(String.valueOf(args[i]), "utf-8");
		}
		// Too few arguments for the template's %s makes format throw; extra ones are ignored.
		return String.format(url, params);
	}

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	public int getServiceType(){
		return this.serviceType;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

}
