/*
 * Holds one logger and one Properties object that loads config.properties from the classpath when
 * x is first used. Other code reads settings through get and getInt.
 */
package cn.raldatia.tools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.InputStream;
import java.util.Properties;

public class x {

	public static final Conf conf = new Conf();
	public static final Logger log = LoggerFactory.getLogger(x.class);

	/** config.properties at the classpath root; empty where there is none */
	public static class Conf extends Properties {

		Conf() {
			try (InputStream in = x.class.getResourceAsStream("/config.properties")) {
				if (in != null) {
					load(in);
				}
			} catch (Exception e) {
				// A failed read becomes an unchecked exception, so the first use of x fails.
				throw new RuntimeException(e);
			}
		}

		public String get(String key) {
			return getProperty(key);
		}

		public int getInt(String key, int def) {
			String value = get(key);
			// A missing key gives def. A value that is present but not a number throws
			// NumberFormatException. Surrounding spaces are trimmed first, so " 8080 " gives 8080.
			return value == null ? def : Integer.parseInt(value.trim());
		}
	}
}
