/*
 * Tests the personal center: the login form's checks, a refused password, a login that stores the
 * user and returns a result to MainActivity, and the profile view with its logout. The stored user
 * is read back through PublicUtils, where an absent string reads as "" and an absent uid as 0, so
 * those values mark a logged-out state.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import static com.coder.wyzc_formal_edition_mibox_tv.Tv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: login, and the profile with logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

	@Before
	public void setUp() throws Exception {
		Tv.setUp();
	}

	/**
	 * Fills both fields and presses submit, returning the same activity so calls can chain.
	 */
	private static Personal_Center_Activity submit(Personal_Center_Activity center, String email, String password) {
		Tv.type(center, R.id.mailbox_edit, email);
		Tv.type(center, R.id.password_edit, password);
		center.findViewById(R.id.btn_login_submit).performClick();
		return center;
	}

	@Test
	public void loginRefusesMissingOrBadInput() {
		Personal_Center_Activity center = Tv.open(Personal_Center_Activity.class, new Intent());
		EditText email = center.findViewById(R.id.mailbox_edit), password = center.findViewById(R.id.password_edit);
		// Empty e-mail, malformed e-mail and empty password each set an error on their own field
		// and show a toast.
		submit(center, "", "123456");
		assertEquals("请输入电子邮箱", email.getError().toString());
		assertEquals("请输入电子邮箱!", ShadowToast.getTextOfLatestToast());
		// An e-mail with no dot after '@'.
		submit(center, "zhangsan@example", "123456");
		assertEquals("邮箱格式不正确!", email.getError().toString());
		assertEquals("邮箱格式不正确!", ShadowToast.getTextOfLatestToast());
		submit(center, "zhangsan@example.com", "");
		assertEquals("请输入密码", password.getError().toString());
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		// Exactly three toasts, so none of the refused inputs led to anything else showing a
		// toast.
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void wrongPasswordIsRefused() {
		Personal_Center_Activity center = submit(Tv.open(Personal_Center_Activity.class, new Intent()),
				"zhangsan@example.com", "654321");
		// The server's answer arrives as a toast.
		Tv.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("E-mail或密码输入错误", ShadowToast.getTextOfLatestToast());
		// The activity stays open and no login is stored.
		assertFalse(center.isFinishing());
		assertEquals("", Tv.user().getIsLogin());
	}

	@Test
	public void loginStoresTheUserAndMainShowsTheName() {
		MainActivity main = Tv.start();
		main.findViewById(R.id.set_img).performClick();
		Personal_Center_Activity center = submit(Tv.follow(main, Personal_Center_Activity.class),
				"zhangsan@example.com", "123456");
		Tv.await(center::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(7, Tv.user().getUid());
		assertEquals("张三", Tv.user().getUname());
		// The token is stored as a 32-character string.
		assertEquals(32, Tv.user().getOauth_token().length());
		// Result code 1 is what MainActivity receives; feeding it back makes the main screen show
		// the name.
		assertEquals(1, shadowOf(center).getResultCode());
		shadowOf(main).receiveResult(new Intent(main, Personal_Center_Activity.class), 1, null);
		assertEquals("张三", text(main.getWindow().getDecorView(), R.id.set_img));
	}

	@Test
	public void profileShowsTheUserAndLogoutClearsIt() {
		Tv.login("lisi@example.com", "abcdef");
		Personal_Center_Activity center = Tv.open(Personal_Center_Activity.class, new Intent());
		View root = center.getWindow().getDecorView();
		assertEquals(View.GONE, center.findViewById(R.id.login_info_layout).getVisibility());
		assertEquals(View.VISIBLE, center.findViewById(R.id.login_finsh_layout).getVisibility());
		assertEquals("昵称：李四", text(root, R.id.nickname));
		assertEquals("账号：lisi@example.com", text(root, R.id.account));
		assertEquals("性别：女", text(root, R.id.sex));
		assertEquals("个性签名：暂无", text(root, R.id.endorse));
		assertEquals("当前版本：1.0", text(root, R.id.version));
		// The stored avatar address starts with the picture path and carries a query string after
		// it.
		assertTrue(Tv.user().getUface().startsWith("http://www.courses.example/pics/avatar.png?"));

		center.findViewById(R.id.btn_login_exit).performClick();
		assertEquals("您确定要退账号么？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Confirming logs out: the activity finishes with result 1, the fields read as defaults,
		// and no other screen opens.
		Tv.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(center.isFinishing());
		assertEquals(1, shadowOf(center).getResultCode());
		assertEquals("", Tv.user().getIsLogin());
		assertEquals("", Tv.user().getUname());
		assertEquals(0, Tv.user().getUid());
		assertNull(shadowOf(center).getNextStartedActivity());
	}
}
