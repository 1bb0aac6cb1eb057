/*
 * Collects, in logged order, the text after the prefix of each ExportJavaFunction-tagged log line
 * that starts with the class's full name, a dot, the method and ": ", e.g.
 * "com.JalreVex.Android.Device.purchase: ".
 */
package demo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Reads what the app handed to the game through the engine bridge's stand-in. */
class Game {
	static List<String> answers(Class<?> cls, String method) {
		String prefix = cls.getName() + "." + method + ": ";
		List<String> answers = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExportJavaFunction")) {
			if (item.msg.startsWith(prefix)) {
				answers.add(item.msg.substring(prefix.length()));
			}
		}
		return answers;
	}
}
