package com.lanbelor.configuration.manager;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.exception.ConfigurationException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads the settings of a configuration from a properties file: the file named by the system
 * property "ID.configuration" if it is set, else the resource "/ID.properties" on the class path,
 * where ID is the configuration's id.
 */
public class ConfigurationManager2 {

	private static final Logger L = Logger.getLogger(ConfigurationManager2.class);

	/**
	 * Reads the file anew on every call.
	 * 
	 * @param cd names the configuration
	 * @return cd, holding the settings read
	 * @throws ConfigurationException if the file cannot be read
	 */
	public final ConfigurationData getClientConfiguration(final ConfigurationData cd) throws ConfigurationException {
		String file = System.getProperty(cd.getId() + ".configuration");
		L.info("Reading the settings of " + cd + " from " + (file == null ? "the class path" : file));
		Properties properties = new Properties();
		try (InputStream in = file == null
				? ConfigurationManager2.class.getResourceAsStream("/" + cd.getId() + ".properties")
				: new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			throw new ConfigurationException(e);
		}
		cd.setSpiritConfigurationData(new Configuration(properties));
		return cd;
	}
}
