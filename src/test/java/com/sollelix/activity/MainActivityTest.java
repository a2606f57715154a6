/*
 * Robolectric test of the home screen a dentist reaches after logging in: the backend starts once
 * per class, and before each test it is reset and a login runs. The test then builds MainActivity
 * and checks the header, opens and closes the side menu, and switches the bottom tabs.
 */
package com.sollelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.sollelix.testsupport.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.sollelix.testsupport.Backend;
import com.sollelix.testsupport.Ui;
import com.teldarel.soya.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** J1: the start screen after logging in, its side menu and its bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void logIn() {
		// Resetting before the login gives every test the same backend data, whatever an earlier
		// test changed.
		Backend.reset();
		AccountTest.login("13800000000", "123456", "登录成功");
	}


	@Test
	public void homePageGreetsTheDentistAndOpensMenuAndTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The expected greeting is worked out from the device clock: 12 to 18 inclusive is
		// afternoon, 7 to 11 is morning, and every other hour is evening. For example, hour 6
		// gives evening, because the morning branch needs hour > 6.
		String greeting = hour >= 12 && hour <= 18 ? "下午好" : hour > 6 && hour < 12 ? "上午好" : "晚上好";
		assertEquals(greeting, text(main, R.id.tv_time));
		assertEquals("广州市", text(main, R.id.tv_location));
		assertEquals("Dr.王明", text(main, R.id.tv_userName));
		assertNotNull(main.findViewById(R.id.user_icon));

		// The menu panel starts hidden and opens on the menu button; the phone it shows is the
		// account that logged in.
		assertEquals(View.GONE, main.findViewById(R.id.main_menu_panel).getVisibility());
		Ui.click(main, R.id.rl_openMenu);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_menu_panel).getVisibility());
		assertEquals("13800000000", text(main, R.id.menu_mobilephone));
		Ui.click(main, R.id.menu_btn_setting);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Launching settings must also hide the panel again, so the menu is closed when the user
		// comes back.
		assertEquals(View.GONE, main.findViewById(R.id.main_menu_panel).getVisibility());

		// Each tab makes its own frame visible and hides the home frame.
		Ui.click(main, R.id.main_tab_emr);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_emr_frame).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_home_frame).getVisibility());
		Ui.click(main, R.id.main_tab_enterprise);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_enterprise_frame).getVisibility());
		assertNotNull(main.findViewById(R.id.enterprise_city));
	}
}
