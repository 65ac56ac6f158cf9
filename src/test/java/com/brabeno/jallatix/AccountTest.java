/*
 * Robolectric tests of the account screens, run against the backend that AppTestCase starts. They
 * cover the launcher login screen, good, wrong and unreachable logins, registration and password
 * reset by SMS code, and the loading overlay. Success paths wait with nextStarted for the expected
 * next activity. Failure paths use repliesHandled, so asynchronous replies are processed before
 * the test asserts that no home screen started and no token was stored.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.brabeno.jallatix.activity.LoadingActivity;
import com.brabeno.jallatix.activity.LoginActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.activity.RegisterActivity;
import com.brabeno.jallatix.activity.RegisterPasswordActivity;
import com.brabeno.jallatix.util.Tools;
import com.jallatix.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

/** The start, logging in, registering and resetting a password. */
public class AccountTest extends AppTestCase {

	@Test
	public void launcherShowsLoginInsideTheTitleFrame() {
		// The title text is read from activity_base_tv, and the login button must sit inside the
		// activity_base_fl frame. The back button must be gone on the launcher screen.
		LoginActivity login = launch();
		assertEquals("登录", text(login, R.id.activity_base_tv));
		FrameLayout frame = (FrameLayout) login.findViewById(R.id.activity_base_fl);
		assertTrue(frame.findViewById(R.id.btn_login) != null);
		assertEquals(View.GONE, login.findViewById(R.id.activity_base_back_ib).getVisibility());
	}

	@Test
	public void goodPasswordStoresTheTokenAndOpensTheHome() {
		LoginActivity login = logIn(TEACHER, PASSWORD);
		nextStarted(login, MainActivity.class);
		// Checks the overlay's login text, and that the overlay was already finishing once the
		// home intent appeared.
		LoadingActivity loading = LoadingActivity.getInstance(); // the overlay that login opened
		assertEquals("登录中...", text(loading, R.id.view_loading_tv));
		assertTrue(loading.isFinishing());
		// Success stores a non-empty token and the username in shared preferences.
		assertTrue(Tools.getSharedPreferences(login).length() > 0);
		assertEquals(TEACHER, Tools.getSharedPreferencesUserName(login));
	}

	/** Runs the action, then waits until the request threads it started have ended: the app has handled the replies. */
	private static void repliesHandled(Runnable action) throws InterruptedException {
		// Snapshot of live threads before the action. Any new non-daemon thread after it is taken
		// to be a request worker.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!t.isDaemon() && !before.contains(t)) {
				// Each join is capped at 10 s, so a hung request cannot stall the test without
				// end.
				t.join(10000);
			}
		}
		// The always-true condition returns after one idle of the main looper, which runs the
		// callbacks those threads posted.
		waitFor(() -> true);
	}

	@Test
	public void wrongPasswordOpensNoHome() throws Exception {
		LoginActivity[] login = new LoginActivity[1];
		repliesHandled(() -> login[0] = logIn(TEACHER, "654321"));
		// getNextStartedActivity consumes intents, so this drains all of them, and none may target
		// MainActivity.
		for (Intent i; (i = shadowOf(login[0]).getNextStartedActivity()) != null;) {
			assertTrue(!i.getComponent().getClassName().equals(MainActivity.class.getName()));
		}
		assertEquals("", Tools.getSharedPreferences(login[0]));
	}

	@Test
	public void loginWithNoServerOpensNoHomeAndClosesTheOverlay() throws Exception {
		Tools.URL = "http://127.0.0.1:1/wyy/App/"; // nothing answers there
		LoginActivity[] login = new LoginActivity[1];
		repliesHandled(() -> login[0] = logIn(TEACHER, PASSWORD));
		for (Intent i; (i = shadowOf(login[0]).getNextStartedActivity()) != null;) {
			assertTrue(!i.getComponent().getClassName().equals(MainActivity.class.getName()));
		}
		assertEquals("", Tools.getSharedPreferences(login[0]));
		// Even when the connection fails, the overlay must close.
		assertTrue(LoadingActivity.getInstance().isFinishing());
	}

	/** Asks for a code, enters it and sets the password; returns the screen that opens after. */
	private void verifyAndSetPassword(String mode, String phone, String password) {
		LoginActivity login = launch();
		// mode picks the forgot-password or the register link, and both lead to RegisterActivity.
		click(login, mode.equals("forgot") ? R.id.tv_forgot_password : R.id.tv_registered_account);
		RegisterActivity register = open(RegisterActivity.class, nextStarted(login, RegisterActivity.class));
		type(register, R.id.et_real_ph_num, phone);
		click(register, R.id.btn_get_verification_code);
		// The server records the code it sent, so the test reads it back. The code button must
		// then be disabled.
		waitFor(() -> server.smsCode(phone) != null);
		assertTrue(!register.findViewById(R.id.btn_get_verification_code).isEnabled());
		type(register, R.id.et_real_verification_code, server.smsCode(phone));
		click(register, R.id.tv_the_next_step);
		Intent next = nextStarted(register, RegisterPasswordActivity.class);
		// RegisterActivity passes the verified phone on as the tel extra.
		assertEquals(phone, next.getStringExtra("tel"));
		RegisterPasswordActivity pass = open(RegisterPasswordActivity.class, next);
		type(pass, R.id.et_real_pass_1, password);
		type(pass, R.id.et_real_pass_2, password);
		click(pass, R.id.btn_register);
		nextStarted(pass, LoginActivity.class);
	}

	@Test
	public void registerThenLogInWithTheNewAccount() {
		verifyAndSetPassword("registered", "13900000009", "secret99");
		nextStarted(logIn("13900000009", "secret99"), MainActivity.class);
	}

	@Test
	public void wrongCodeKeepsTheRegisterScreen() throws Exception {
		LoginActivity login = launch();
		click(login, R.id.tv_registered_account);
		RegisterActivity register = open(RegisterActivity.class, nextStarted(login, RegisterActivity.class));
		type(register, R.id.et_real_ph_num, "13900000008");
		click(register, R.id.btn_get_verification_code);
		waitFor(() -> server.smsCode("13900000008") != null);
		// Types whichever of two fixed codes differs from the real one, so the code is certainly
		// wrong.
		type(register, R.id.et_real_verification_code, server.smsCode("13900000008").equals("000000") ? "111111" : "000000");
		// Waiting for the reply keeps the null check below from passing only because no answer had
		// come yet.
		repliesHandled(() -> click(register, R.id.tv_the_next_step));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void resetPasswordThenLogInWithIt() {
		verifyAndSetPassword("forgot", TEACHER, "newpass1");
		nextStarted(logIn(TEACHER, "newpass1"), MainActivity.class);
	}

	@Test
	public void loadingOverlayShowsItsTextAndBackClosesIt() {
		LoadingActivity loading = open(LoadingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("Activity", "ChangePass"));
		assertEquals("提交中...", text(loading, R.id.view_loading_tv));
		loading.onBackPressed();
		assertTrue(loading.isFinishing());
	}

	@Test
	public void loadingOverlayWithoutExtraReadsTheContacts() {
		// Registers one contact row of id, name and phone for the overlay to read.
		Contacts.register(new String[] { "1", "张三", "13800000002" });
		final LoadingActivity loading = open(LoadingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class));
		loading.onBackPressed();
		// The test waits until the overlay finishes before reading Tools.mData.
		waitFor(() -> loading.isFinishing());
		assertEquals("张三", Tools.mData.get(0).get("name"));
	}

	@Test
	public void loadingOverlayClosesOnAPhoneWithNoContacts() {
		// With no rows registered, the overlay must still close and leave Tools.mData empty.
		Contacts.register();
		final LoadingActivity loading = open(LoadingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class));
		waitFor(() -> loading.isFinishing());
		assertTrue(Tools.mData.isEmpty());
	}
}
