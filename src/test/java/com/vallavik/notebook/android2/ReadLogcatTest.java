/*
 * Drives the log viewer from both of its entry points, the tester's program menu and the login
 * screen's options menu. It checks that the table the viewer builds matches the file named by
 * LOGCAT_FILE, line for line. A shared helper rebuilds each line from a row's cells, so any split
 * into time, level, tag and message that loses or moves characters fails the comparison.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.TableLayout;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class ReadLogcatTest extends JobTestBase {

	/** Each row of the table, written back as the logcat line it was split from. */
	private void assertShowsTheDeviceLog(ReadLogcat r) throws Exception {
		// The expected lines come from the same file the app reads through LOGCAT_FILE, and rows
		// must match lines one to one and in order.
		List<String> lines = Files.readAllLines(Paths.get(System.getenv("LOGCAT_FILE")), StandardCharsets.UTF_8);
		TableLayout table = (TableLayout) r.findViewById(R.id.tl_read_logcat);
		assertEquals(lines.size(), table.getChildCount());
		for (int i = 0; i < lines.size(); i++) {
			View row = table.getChildAt(i);
			// A row holding the bad-line view carries the whole line unsplit. Otherwise the four
			// cells are joined back as "time level/tag: message"; for the first line, "12-11
			// 09:15:02.120", "I" and "ActivityManager(  512)" give its head.
			String shown = row.findViewById(R.id.tv_logcat_tablerow_bad) != null ? text(row, R.id.tv_logcat_tablerow_bad)
					: text(row, R.id.tv_logcat_tablerow_time) + " " + text(row, R.id.tv_logcat_tablerow_level) + "/"
					+ text(row, R.id.tv_logcat_tablerow_tag) + ": " + text(row, R.id.tv_logcat_tablerow_message);
			assertEquals(lines.get(i), shown);
		}
		View first = table.getChildAt(0);
		assertEquals("12-11 09:15:02.120", text(first, R.id.tv_logcat_tablerow_time));
		assertEquals("I", text(first, R.id.tv_logcat_tablerow_level));
		assertEquals("ActivityManager(  512)", text(first, R.id.tv_logcat_tablerow_tag));
		assertEquals("--------- beginning of crash", text(table.getChildAt(3), R.id.tv_logcat_tablerow_bad));
		// the tag ends at the first ": "
		assertEquals("AndroidRuntime( 2210)", text(table.getChildAt(4), R.id.tv_logcat_tablerow_tag));
		assertEquals("FATAL EXCEPTION: main", text(table.getChildAt(4), R.id.tv_logcat_tablerow_message));
	}

	@Test
	public void testerReadsTheDeviceLogFromTheMenu() throws Exception {
		ProgMenu m = login(TESTER, TESTER_PIN);
		click(m, R.id.b_progmanu_read_logcat);
		ReadLogcat r = next(ReadLogcat.class);
		assertShowsTheDeviceLog(r);
		r.onBackPressed();
		next(ProgMenu.class);
	}

	@Test
	public void loginMenuOpensTheDeviceLogForTestersOnly() throws Exception {
		assertFalse(login(USER, PIN).findViewById(R.id.b_progmanu_read_logcat).isShown());
		Login l = start();
		Menu menu = new RoboMenu(l);
		l.onCreateOptionsMenu(menu);
		type(l, R.id.etm_main_phoneNumber, USER);
		// Item visibility is decided in onPrepareOptionsMenu, so it is called again after each
		// change of the typed number.
		l.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.mi_login_showlogcat).isVisible());

		type(l, R.id.etm_main_phoneNumber, TESTER);
		l.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.mi_login_showlogcat).isVisible());
		l.onOptionsItemSelected(menu.findItem(R.id.mi_login_showlogcat));
		assertShowsTheDeviceLog(next(ReadLogcat.class));
	}
}
