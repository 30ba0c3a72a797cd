package com.lanbelor.configuration;

/**
 * Names a configuration and, once ConfigurationManager2 has read it, holds its settings.
 */
public class ConfigurationData {

	/**
	 * Finds the settings file, see ConfigurationManager2.
	 */
	private final String id;

	private final String name;

	private final String version;

	/**
	 * The class meant to reload these settings; only kept.
	 */
	private String spiritReloadImplementation;

	private Configuration spiritConfigurationData;

	/**
	 * @param configurationId finds the settings file
	 * @param configurationName the name, for the log
	 * @param configurationVersion the version, for the log
	 */
	public ConfigurationData(final String configurationId, final String configurationName,
			final String configurationVersion) {
		id = configurationId;
		name = configurationName;
		version = configurationVersion;
	}

	public final String getId() {
		return id;
	}

	public final void setSpiritReloadImplementation(final String className) {
		spiritReloadImplementation = className;
	}

	/**
	 * @return the settings, null until ConfigurationManager2 has read them
	 */
	public final Configuration getSpiritConfigurationData() {
		return spiritConfigurationData;
	}

	public final void setSpiritConfigurationData(final Configuration settings) {
		spiritConfigurationData = settings;
	}

	@Override
	public final String toString() {
		return name + " " + version + " (" + id + ")";
	}
}
