package com.belvinia.evnenia.manager;

import android.content.Context;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.logging.Logger;

/**
 * The offline copies on the device, under the app's external files dir "offline": each
 * subject's link list (links_<subject id>.json), and the links' pages and images.
 */
public class OfflineCache {
	private final File dir;

	public OfflineCache(Context context) {
		File base = context.getExternalFilesDir(null);
		dir = new File(base != null ? base : context.getFilesDir(), "offline");
	}

	private File child(String name) {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		return file;
	}

	public void saveLinks(Subject subject, List<Link> links) {
		try (FileOutputStream out = new FileOutputStream(child("links_" + subject.getId() + ".json"))) {
			out.write(new Gson().toJson(links).getBytes("UTF-8"));
		} catch (Exception e) {
			Logger.error("OfflineCache", e);
		}
	}

	/** Where the page of link is kept. */
	public String getPagePath(Link link) {
		return child("pages/" + link.getId() + ".html").getAbsolutePath();
	}

	/** Where the image at url is kept. */
	public String getImagePath(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		return child("images/" + Integer.toHexString(url.hashCode()) + "_" + name).getAbsolutePath();
	}
}
