package net.milavia.util;

public class MilaViaUtil {
	/** null gives "". */
	public static String checkNull(String str) {
		// Any other string comes back as the same instance.
		return str == null ? "" : str;
	}
}
