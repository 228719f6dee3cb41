/*
 * Robolectric tests of buying membership against the stub server. chooseRow opens the buy screen
 * and clicks a row. When logged in, row 2 creates an order that OrderDetailActivity shows as three
 * months at 388.00; when logged out, a dialog leads to LoginActivity. Paying depends on
 * AliPay.setPaidForTest: unpaid gives an error toast, and paid gives a success toast and refreshes
 * the member to VIP with a validity date three months ahead. tearDown undoes the flag and member
 * 1's server fields, so later tests see an unpaid member.
 */
package com.pelritor.aphone.ui.settings.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.settings.user.Accounts;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.pelritor.aphone.ui.settings.user.profile.UserProfileActivity;
import com.ralnozo.aphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MemberBuyActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		UserDataConfig.cleanData(app);
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// The paid flag is reset first, so later tests get the unpaid answer again.
		AliPay.setPaidForTest(false);
		synchronized (StubServer.LOCK) {
			// Member 1's memberType and validDate are put back under the lock, undoing the paid
			// purchase.
			StubServer.find(StubServer.list("members"), "memberId", "1").addProperty("memberType", 0);
			StubServer.find(StubServer.list("members"), "memberId", "1").addProperty("validDate", "");
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private MemberBuyActivity chooseRow(int position) {
		MemberBuyActivity buy = Robolectric.buildActivity(MemberBuyActivity.class,
				new Intent(app, MemberBuyActivity.class)).setup().get();
		ListView list = (ListView) buy.findViewById(R.id.member_buy_list);
		// The row's child view is passed as the clicked view, with the position used as both
		// position and id.
		list.performItemClick(list.getChildAt(position), position, position);
		return buy;
	}

	/** Logs the seeded member in, chooses the 3-month row and opens the order it gets. */
	private OrderDetailActivity orderThreeMonths() {
		UserInfo kid = new UserInfo();
		kid.setMemberId("1");
		kid.setUserName("kid");
		UserDataConfig.setUserInfo(app, kid, "123456");
		// Row 2 is the three-month product, as the order's text asserts.
		final MemberBuyActivity buy = chooseRow(2);
		// Creating the order is asynchronous. peek waits without consuming the intent, and get
		// then takes it.
		TestSupport.await(() -> shadowOf(buy).peekNextStartedActivity() != null);
		Intent order = shadowOf(buy).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		return Robolectric.buildActivity(OrderDetailActivity.class, order).setup().get();
	}

	@Test
	public void choosingTheThreeMonthProductOpensItsOrder() {
		OrderDetailActivity detail = orderThreeMonths();
		assertEquals("Membership, 3 months", text(detail, R.id.tv_goods));
		assertEquals("388.00", text(detail, R.id.tv_goods_price));
	}

	@Test
	public void loggedOutChoosingARowOffersTheLogin() {
		MemberBuyActivity buy = chooseRow(1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button leads to login; idling the main looper lets the posted start run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payingShowsTheStandInsUnpaidAnswerAndAPaidOneRefreshesTheMember() {
		final OrderDetailActivity detail = orderThreeMonths();
		detail.findViewById(R.id.buy).performClick();
		// This waits for whatever toast the first, unpaid attempt produces.
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Not paid (6001: unpaid)", ShadowToast.getTextOfLatestToast());

		AliPay.setPaidForTest(true);
		detail.findViewById(R.id.buy).performClick();
		TestSupport.await(() -> "Payment succeeded".equals(ShadowToast.getTextOfLatestToast()));
		// The member is refreshed after payment, so the test waits until VIP status shows locally.
		TestSupport.await(() -> UserDataConfig.isVIP());
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		// The profile's Valid until row should be today plus three months in ISO form.
		assertEquals(LocalDate.now().plusMonths(3).toString(), Accounts.rows(profile).get("Valid until"));
	}
}
