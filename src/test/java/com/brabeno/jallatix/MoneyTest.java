/*
 * Drives the teacher's account screens against the test server: reaching my account from the me
 * page, listing the bank cards, adding a card through the bank and city pickers, and withdrawing
 * money. The helpers run in a fixed order: home() before account(), and account() before cards(),
 * since each taps a view the previous one opened. A child screen's result is handed back to its
 * parent with receiveResult, and that is what makes the parent show fresh data. Tests that hold
 * the server's lock make the app's taps happen before any reply arrives.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.activity.MyAccountActivity;
import com.jallatix.activity.BankActivity;
import com.jallatix.activity.R;
import com.jallatix.activity.SubmitActivity;
import com.jallatix.activity.WithDrawalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My account from the me page, withdrawals and adding a bank card. */
public class MoneyTest extends AppTestCase {

	/**
	 * Shared by the helpers: account() reads home, and keeps the intent that started the account
	 * screen in accountIntent so a test can later pass that screen's result back to home.
	 */
	private MainActivity home;
	private Intent accountIntent;

	/** The me page's 我的账户, with the balance it shows. */
	private MyAccountActivity account() {
		home.showTab(MainActivity.TAB_ME);
		// Waits for the balance on the me page, so the account row is tapped only after the me
		// page has loaded from the server.
		waitFor(() -> text(home, R.id.tv_money).length() > 0);
		click(home, R.id.linear_my_account);
		accountIntent = nextStarted(home, MyAccountActivity.class);
		return open(MyAccountActivity.class, accountIntent);
	}

	/** 提现: the card list as it is laid out on the screen. */
	private ListView cards(MyAccountActivity account, int count) {
		click(account, R.id.btn_withdrawal);
		ListView lv = (ListView) account.findViewById(R.id.lv_list_info);
		// Both checks matter: the adapter can be set before rows are laid out, and the child count
		// makes a caller passing 1 wait for exactly one drawn card.
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == count);
		return lv;
	}

	/** From the home, my account with its one card chosen for a withdrawal. */
	private MyAccountActivity withTheCardChosen() {
		home = home();
		MyAccountActivity account = account();
		ListView lv = cards(account, 1);
		// Chooses the first and only card; these tests expect the server model to hold a single
		// card for this teacher.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		return account;
	}

	private static String row(ListView lv, int i) {
		return ((TextView) lv.getChildAt(i).findViewById(R.id.tv_info)).getText().toString();
	}

	/**
	 * Opens the SubmitActivity that from started and returns the message it shows, which is how
	 * success is read off the screen.
	 */
	private static String shown(Activity from) {
		return text(open(SubmitActivity.class, nextStarted(from, SubmitActivity.class)), R.id.view_loading_tv);
	}

	/** The BankActivity picker that from started: taps the named rows in turn, then hands its result back. */
	private static void pick(Activity from, String... names) {
		// The intent is kept so that, at the end, the picker's result code can be delivered to
		// from against it, with a null data intent.
		Intent intent = nextStarted(from, BankActivity.class);
		BankActivity picker = open(BankActivity.class, intent);
		ListView lv = (ListView) picker.findViewById(R.id.lv_bank_num);
		for (String name : names) {
			// Each name is looked up afresh because the picker's list changes after a tap, as 广东
			// and then 深圳市 are both chosen in the same list.
			waitFor(() -> named(lv, name) >= 0);
			lv.performItemClick(lv.getChildAt(named(lv, name)), named(lv, name), 0);
		}
		// The last tap must have closed the picker; if it is still open, the names did not
		// complete a choice.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(intent, shadowOf(picker).getResultCode(), null);
	}

	/**
	 * Searches the laid-out children, not the adapter, so a row not yet drawn counts as not found;
	 * returns -1 when no row's tv_info matches.
	 */
	private static int named(ListView lv, String name) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (((TextView) lv.getChildAt(i).findViewById(R.id.tv_info)).getText().toString().equals(name)) return i;
		return -1;
	}

	@Test
	public void addCardThroughPickersIsListed() throws Exception {
		home = home();
		MyAccountActivity account = account();
		cards(account, 1);
		click(account, R.id.et_yinhang);
		Intent addIntent = nextStarted(account, WithDrawalActivity.class);
		WithDrawalActivity add = open(WithDrawalActivity.class, addIntent);
		type(add, R.id.et_kahao, "6225880011223344");
		click(add, R.id.et_yinhang);
		pick(add, "招商银行");
		click(add, R.id.et_city);
		pick(add, "广东", "深圳市");
		assertEquals("招商银行", text(add, R.id.et_yinhang));
		assertEquals("广东深圳市", text(add, R.id.et_city));
		type(add, R.id.et_chikaren, "王老师");
		type(add, R.id.et_zhihang, "南山支行");
		click(add, R.id.btn_commit);
		// Success is read from the submit screen; the add screen must then finish, and once its
		// result reaches the account screen the card list must grow to two rows.
		assertEquals("提交成功", shown(add));
		waitFor(add::isFinishing);
		shadowOf(account).receiveResult(addIntent, shadowOf(add).getResultCode(), null);

		ListView lv = (ListView) account.findViewById(R.id.lv_list_info);
		waitFor(() -> lv.getChildCount() == 2);
		// The new card is the second row: the sixteen-digit number keeps its first ten digits,
		// then the mask, a tab and the bank picked above.
		assertEquals("6225880011*********\t招商银行", row(lv, 1));
		synchronized (server) {
			assertEquals("4403", server.data().getJSONArray("cards").getJSONObject(1).getString("account_city"));
		}
	}

	@Test
	public void withdrawWithinBalanceChangesBothBalancesAndIsRecorded() throws Exception {
		MyAccountActivity account = withTheCardChosen();
		// The balance starts at 500.00 on the account screen.
		assertEquals("500.00", text(account, R.id.tv_account_balance_Money));
		type(account, R.id.et_money, "120");
		click(account, R.id.querentixian);
		assertEquals("提现成功", shown(account));
		waitFor(account::isFinishing);
		shadowOf(home).receiveResult(accountIntent, shadowOf(account).getResultCode(), null);
		// Withdrawing 120 leaves 500 - 120 = 380, which must show on the me page once the account
		// screen's result is handed back, and again on a fresh account screen.
		assertEquals(380, Double.parseDouble(text(home, R.id.tv_money)), 0.001);

		MyAccountActivity again = account();
		assertEquals(380, Double.parseDouble(text(again, R.id.tv_account_balance_Money)), 0.001);
		click(again, R.id.btn_top_up);
		ListView records = (ListView) again.findViewById(R.id.lv_tixianjilu);
		// Two records are listed; the first must be a 120 withdrawal on the chosen card, shown
		// with two decimals as 120.00元.
		waitFor(() -> records.getChildCount() == 2);
		assertEquals("提现(中国工商银行3445)", ((TextView) records.getChildAt(0).findViewById(R.id.tv_bank_info)).getText());
		assertEquals("120.00元", ((TextView) records.getChildAt(0).findViewById(R.id.tv_withdrawal_money)).getText());
	}

	@Test
	public void withdrawalAboveTheBalanceIsRefused() throws Exception {
		MyAccountActivity account = withTheCardChosen();
		// One hundredth above the 500.00 balance is enough to be refused with a toast.
		type(account, R.id.et_money, "500.01");
		click(account, R.id.querentixian);
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// The pause gives any late reply time to land before the test checks that no submit screen
		// was started and the server balance is untouched.
		Thread.sleep(300);
		waitFor(() -> true);
		// Drains every started intent, so a submit screen started after other screens is still
		// caught.
		for (Intent i; (i = shadowOf(account).getNextStartedActivity()) != null;)
			assertNotEquals(SubmitActivity.class.getName(), i.getComponent().getClassName());
		synchronized (server) {
			assertEquals("500.00", server.data().getJSONArray("users").getJSONObject(0).getString("over"));
		}
	}

	@Test
	public void aLoneDotIsNoAmount() throws Exception {
		MyAccountActivity account = withTheCardChosen();
		// A lone dot is text but no number; the screen must stay open.
		type(account, R.id.et_money, ".");
		click(account, R.id.querentixian);
		assertFalse(account.isFinishing());
	}

	@Test
	public void aWithdrawalStillSucceedsWhenTheCardsAreAskedForAgainMeanwhile() throws Exception {
		MyAccountActivity account = withTheCardChosen();
		type(account, R.id.et_money, "120");
		// Holding the server's lock keeps both requests waiting, so the card list is asked for
		// again while the withdrawal is still pending; once released, the withdrawal must still
		// report 提现成功.
		synchronized (server) {
			click(account, R.id.querentixian);
			click(account, R.id.btn_withdrawal);
		}
		assertEquals("提现成功", shown(account));
	}

	@Test
	public void aSecondTapWhileTheCardsAreAskedForListsThemOnce() throws Exception {
		home = home();
		MyAccountActivity account = account();
		ListView lv = (ListView) account.findViewById(R.id.lv_list_info);
		// Both taps land before either reply; whatever replies then arrive, the adapter must hold
		// the one card once, not twice.
		synchronized (server) {
			click(account, R.id.btn_withdrawal);
			click(account, R.id.btn_withdrawal);
		}
		waitFor(() -> lv.getAdapter() != null);
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void aRefusedCardIsNotShownAsSubmitted() throws Exception {
		home = home();
		MyAccountActivity account = account();
		click(account, R.id.et_yinhang);
		WithDrawalActivity add = open(WithDrawalActivity.class, nextStarted(account, WithDrawalActivity.class));
		// A six-digit number, unlike the sixteen-digit one accepted above, must be refused: no
		// submit screen starts and the add screen stays open.
		type(add, R.id.et_kahao, "622588");
		click(add, R.id.et_yinhang);
		pick(add, "招商银行");
		click(add, R.id.et_city);
		pick(add, "广东", "深圳市");
		type(add, R.id.et_chikaren, "王老师");
		type(add, R.id.et_zhihang, "南山支行");
		click(add, R.id.btn_commit);
		Thread.sleep(300);
		waitFor(() -> true);
		for (Intent i; (i = shadowOf(add).getNextStartedActivity()) != null;)
			assertNotEquals(SubmitActivity.class.getName(), i.getComponent().getClassName());
		assertFalse(add.isFinishing());
	}
}
