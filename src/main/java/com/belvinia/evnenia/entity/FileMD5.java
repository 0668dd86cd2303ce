/*
 * A java.io.File that also carries an MD5 string. The constructors only delegate to File's, so the
 * hash stays null until setMd5 is called.
 */
package com.belvinia.evnenia.entity;

import java.io.File;
import java.net.URI;

public class FileMD5 extends File {
	private String md5;

	private static final long serialVersionUID = 6214358175398748900L;

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public FileMD5(File dir, String filename) {
		super(dir, filename);
	}

	public FileMD5(String dirPath, String filename) {
		super(dirPath, filename);
	}

	public FileMD5(URI uri) {
		super(uri);
	}

	public FileMD5(String filePath) {
		super(filePath);
	}

}
