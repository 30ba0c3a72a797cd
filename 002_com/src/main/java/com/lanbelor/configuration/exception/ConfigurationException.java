package com.lanbelor.configuration.exception;

/**
 * Raised when the settings cannot be read.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause why the settings cannot be read
	 */
	public ConfigurationException(final Throwable cause) {
		super(cause);
	}
}
