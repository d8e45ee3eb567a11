package almerix.utility;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the maker's utility library: reads a config file into a type.
 */
public class JacksonConfig {

	/**
	 * Reads the file that the system property (or else the environment variable) systemVar names, or
	 * else fileName.
	 */
	public static <T> T readConfig(String fileName, String systemVar, Class<T> type, JacksonConfigFormat format) {
		String name = System.getProperty(systemVar, System.getenv(systemVar));
		File file = new File(name != null ? name : fileName);
		try {
			return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(file, type);
		} catch (IOException ex) {
			throw new UncheckedIOException("Cannot read the config " + file, ex);
		}
	}
}
