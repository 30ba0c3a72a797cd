package com.lanbelor.configuration;

import java.util.Base64;
import java.util.Properties;

/**
 * Settings read from a properties file. A value is found under its parents and its key joined
 * with "/", e.g. "ARR/Audit Client/spirit_audit_client/host".
 */
public class Configuration {

	/**
	 * The settings as read.
	 */
	private final Properties properties;

	/**
	 * @param settings the settings as read
	 */
	public Configuration(final Properties settings) {
		properties = settings;
	}

	/**
	 * @param parents the path of the key
	 * @param key the key
	 * @return the value, or null if the key is not there
	 */
	public final String getStringValue(final String[] parents, final String key) {
		return properties.getProperty(String.join("/", parents) + "/" + key);
	}

	/**
	 * @param parents the path of the key
	 * @param key the key
	 * @return true only if the value is "true", ignoring case
	 */
	public final boolean getBooleanValue(final String[] parents, final String key) {
		return Boolean.parseBoolean(getStringValue(parents, key));
	}

	/**
	 * @param parents the path of the key
	 * @param key the key
	 * @return the value as a decimal number; NumberFormatException if it is none or missing
	 */
	public final int getIntValue(final String[] parents, final String key) {
		return Integer.parseInt(getStringValue(parents, key));
	}

	/**
	 * @param parents the path of the key
	 * @param key the key
	 * @return the bytes of the Base64 value
	 */
	public final byte[] getBinaryValue(final String[] parents, final String key) {
		return Base64.getDecoder().decode(getStringValue(parents, key));
	}
}
