/*
 * Checks whether the LINE app is installed and hands it plain text through an ACTION_SEND intent
 * aimed only at that package, so callers check the install first.
 */
package nds.boca.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class LineHelper {
	private static final String LINE_PACKAGE = "jp.naver.line.android";

	public static boolean isLineInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(LINE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void shareText(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// With the package pinned, no other app can take the text, and startActivity throws
		// ActivityNotFoundException when LINE is absent.
		intent.setPackage(LINE_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// This flag is needed because the Context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
