package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends JobTestBase {

	@Test
	public void appStartsAtLogin() throws Exception {
		Login l = start();
		assertTrue(l.findViewById(R.id.b_main_enter).isShown());
	}

	@Test
	public void logsInAndShowsBalanceAndPhone() throws Exception {
		ProgMenu m = login(USER, PIN);
		assertEquals(USER, frame.getUser_2());
		assertTrue(((TextView) m.findViewById(R.id.tv_progmenu_balance)).getText().toString().contains("1000"));
	}
}
