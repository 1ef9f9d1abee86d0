/*
 * Reports whether the JVM runs on Windows, judged from os.name.
 */
package cn.raldatia.tools.kit;

public class SysKit {

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
}
