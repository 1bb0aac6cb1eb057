// Stand-in for the LayaAir engine's Java-to-JavaScript bridge, which is not served here. No game
// runs: each answer is written to the Android log (tag "ExportJavaFunction") as
// "<class>.<method>: <value>", where a run can read it.
package layaair.game.browser;

import android.util.Log;

public class ExportJavaFunction {
	public static void CallBackToJS(Class<?> cls, String methodName, Object value) {
		Log.i("ExportJavaFunction", cls.getName() + "." + methodName + ": " + value);
	}
}
