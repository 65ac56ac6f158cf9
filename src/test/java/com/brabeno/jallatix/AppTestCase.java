/*
 * Base for the app tests. Before each test it starts and resets the backend, points the static
 * Tools URLs at it, and clears static state left by earlier tests. The helpers drive screens as a
 * user would. Requests answer on worker threads while the main looper is paused, so waitFor idles
 * the main looper until a condition holds. nextStarted and the login helpers are built on waitFor.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brabeno.jallatix.activity.LoadingActivity;
import com.brabeno.jallatix.activity.LoginActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.Tools;
import com.jallatix.activity.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the backend stand-in, points the app at it, and drives screens the way a user would. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

	public static final String TEACHER = "13800000001";
	public static final String PASSWORD = "123456";

	protected BackendServer server;

	@Before
	public void startBackend() {
		server = BackendServer.start();
		server.reset();
		// Every URL below is built from the jallatix.server system property.
		Tools.SERVER = System.getProperty("jallatix.server");
		Tools.URL = Tools.SERVER + "/wyy/App/";
		Tools.URLIMG = Tools.SERVER + "/wyy/Uploads/Theme/";
		Tools.URLCON = Tools.SERVER + "/wyy/Uploads/Picture/";
		// static state of the app outlives a test
		Tools.ref = true;
		Tools.ref_dis = true;
		Tools.mData.clear();
		Tools.chatmap.clear();
		Tools.chatList.clear();
		AppManager.activityS.clear();
	}

	/** Logs in from the launcher; the loading overlay that login starts opens as the system would open it. */
	protected LoginActivity logIn(String phone, String password) {
		LoginActivity login = launch();
		type(login, R.id.et_real_username, phone);
		type(login, R.id.et_real_pass, password);
		click(login, R.id.btn_login);
		// Robolectric only records started intents, so the overlay is built here. logIn returns
		// the login screen so callers can look for the next activity it starts.
		open(LoadingActivity.class, nextStarted(login, LoadingActivity.class));
		return login;
	}

	/** Logs the seeded teacher in from the launcher and opens the home that login starts. */
	protected MainActivity home() {
		return open(MainActivity.class, nextStarted(logIn(TEACHER, PASSWORD), MainActivity.class));
	}

	/** Runs the main looper until the condition holds (the app's requests answer on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		// Ten-second cap. A timeout or a throwing condition fails the test with AssertionError.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// In paused looper mode, posted UI work runs only when idled here, so callbacks
				// from worker threads are handled between checks.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}

	/** Starts the activity a screen asked for, as the system would. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the activity through its start-up lifecycle to visible, so its views are
		// ready for type and click.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the screen that activity starts next with the given class, passing over others. */
	protected static Intent nextStarted(final Activity from, final Class<?> expected) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// Each intent is consumed as it is read, so intents for other classes are discarded
			// and a later call will not see them.
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The launcher screen, as the phone starts it. */
	protected LoginActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(LoginActivity.class, launcher);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns false when the view has no click listener, so clicking a dead view
		// fails the test.
		assertTrue(v.performClick());
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		// Fails with an exception when the id is missing from that tree or is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
