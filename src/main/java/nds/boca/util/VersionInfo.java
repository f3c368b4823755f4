/*
 * Reads this app's versionName from the PackageManager and prefixes it with "version: " for
 * display.
 */
package nds.boca.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionInfo {

	// versionName of this package
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the app's own package is not found, the name is empty and the text reads
			// "version: ".
			return "";
		}
	}

	// as HelpActivity shows it
	public static String getVersionText(Context context) {
		return "version: " + getVersion(context);
	}
}
