package egovframework.com.cmm.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the eGovernment framework's EgovProperties, which no reachable registry serves:
 * reads the keys of globals.properties on the classpath.
 */
public class EgovProperties {

	private static final Properties GLOBALS = new Properties();

	static {
		try (InputStream in = EgovProperties.class.getResourceAsStream("/globals.properties")) {
			GLOBALS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return the value of the key, or null when globals.properties does not hold it
	 */
	public static String getProperty(String keyName) {
		return GLOBALS.getProperty(keyName);
	}
}
