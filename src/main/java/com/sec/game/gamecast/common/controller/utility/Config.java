/*
 * Loads developer settings from a properties file on external storage into memory and serves
 * string lookups from them. get returns null for every key until load has succeeded.
 */
package com.sec.game.gamecast.common.controller.utility;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Developer configuration read from the text file "gamecast.cfg" at the root of the external
 * storage, one key=value per line, e.g. "server=2". Known keys: server, force_country,
 * skip_vendor_validation, skip_os_validation.
 */
public class Config {
	public static final String CONFIG_FILE_NAME = "gamecast.cfg";

	private final Properties mValues = new Properties();

	/**
	 * False when the file is missing or cannot be read.
	 */
	public boolean load() {
		File file = new File(Environment.getExternalStorageDirectory(), CONFIG_FILE_NAME);
		if (!file.isFile()) {
			return false;
		}

		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Cleared first so that a reload drops keys no longer in the file; a read error
			// partway through leaves only the keys read so far.
			mValues.clear();
			mValues.load(in);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The trimmed value, or null when the key is absent.
	 */
	public String get(String key) {
		String value = mValues.getProperty(key);
		// Properties already strips leading spaces from a value, and trim also drops trailing
		// ones, so "server = 2 " gives "2".
		return (value == null) ? null : value.trim();
	}
}
