/*
 * Loads key/value settings from a classpath properties file into one shared map, held by an
 * instance created eagerly when the class is first used. The constructor reads the debug or online
 * file chosen by IMClient_bak.isDebuge, then lets a system property override the MASTER1 entry.
 * loadProperties merges further files into the same map later, and getConfigs hands out that live
 * map.
 */
package com.belvinia.im.config;

import com.belvinia.im.IMClient_bak;
import com.belvinia.im.log.LogUtils;

import app.config.LinkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 配置文件加载、读取使用类
 * 返回的是配置文件属性数据集合
 */
public class CommonProperties {

	
	private final Map<String, String> configs;
	private static final String LOG_TAG = "com.belvinia.client.CommonProperties";

	/**
	 * Built during class initialization, so a missing or unreadable file is logged, not thrown,
	 * and the map may simply be empty.
	 */
	private static CommonProperties instance = new CommonProperties();

	public static CommonProperties getInstance() {
		return instance;
	}
	
	private CommonProperties() {
		configs = new HashMap<String, String>();

		try {
			Properties properties = new Properties();
			
			ClassLoader cll = CommonProperties.class.getClassLoader();
			for (String fileName : DEFAULT_CONFIG_FILES) {
				InputStream is = null;
				// 通过类加载器来读取属性配置文件
				try {
					is = cll.getResourceAsStream(fileName);
					if (is == null) {
						LogUtils.writeLog(LOG_TAG,fileName + "加载失败！");
						continue;
					}
					properties.load(is);
					// The Properties object is shared across the loop, so each pass recopies every
					// key read so far, and a later file's value wins for a repeated key.
					for (Map.Entry<Object, Object> item : properties.entrySet()) {
						configs.put(item.getKey().toString(), item.getValue().toString());
					}

				} catch (IOException ex) {
					String sInfo = fileName +"获取失败！";
					LogUtils.writeLog(LOG_TAG, sInfo);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
		} catch (Exception ex) {
			LogUtils.writeLog(LOG_TAG, "CommonProperties()异常：", ex);
		}
		// The setting that points the app at one server points the IM master there too.
		String server = System.getProperty(LinkConfig.SERVER_SETTING);
		// Put after the files are read, so this replaces any MASTER1 value from them; the value is
		// the setting with known_servers appended directly.
		if (server != null) {
			configs.put("MASTER1", server + "known_servers");
		}
	}

	public Map<String, String> getConfigs() {
		return configs;
	}
	
	/**
	 * Instance field initializers run before the constructor body, so this array is filled even
	 * though it is declared below the constructor.
	 */
	private final String[] DEFAULT_CONFIG_FILES= {(IMClient_bak.isDebuge?"im-debug.properties":"im-online.properties")};

	/**
	 * 通过类加载器读取资源文件，并合并到配置集合中
	 * @param fileName 配置文件名
	 */
	public synchronized void loadProperties(String fileName) {
		try {
			Properties properties = new Properties();

			// 通过类加载器来读取属性配置文件
			InputStream is = null;
			ClassLoader cll = CommonProperties.class.getClassLoader();
			try {
				is = cll.getResourceAsStream(fileName);
				
				if (is == null) {
					LogUtils.writeLog(LOG_TAG,fileName + "加载失败！");
					return;
				}
				
				properties.load(is);

				// Keys from this file overwrite entries of the same name; if load throws, nothing
				// from this file is copied.
				for (Map.Entry<Object, Object> item : properties.entrySet()) {
					configs.put(item.getKey().toString(), item
							.getValue().toString());
				}

			} catch (IOException ex) {
				LogUtils.writeLog(LOG_TAG,fileName + "获取失败！");
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}

		}catch (Exception ex) {
			LogUtils.writeLog(LOG_TAG, "IMProperties异常：", ex);
		}
	}
}
