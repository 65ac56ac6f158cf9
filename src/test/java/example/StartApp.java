/*
 * Boots the app without a device. BackendServer.start brings up the local server and sets the
 * server system properties before the launcher activity is built, so the first screen talks to it.
 * The launcher class is taken from the package manager's launch intent and created with
 * Robolectric, and print then walks its view tree.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Starts the app as its host would: the backend stand-in on loopback, the server setting pointed at it, the manifest's
 * launcher activity in Robolectric; then prints what the screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(cls, launcher).setup().get();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty text prints the hint in brackets instead, so empty fields still show what
			// they ask for.
			String text = tv.getText().length() > 0 ? tv.getText().toString() : "(" + tv.getHint() + ")";
			System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level of ViewGroup nesting adds one space of indent. A TextView that is
				// also a group passes its own indent on unchanged.
				print(group.getChildAt(i), indent + (view instanceof TextView ? "" : " "));
			}
		}
	}
}
