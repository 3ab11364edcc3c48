/*
 * Drives the feedback screen, reached through login and the program menu, against the test server.
 * The tests check the prefilled sender fields and the stored review, the empty-review and failure
 * dialogs with a retry, reopening after a screen turn, and an answer that arrives while the screen
 * is paused. Helpers such as login, click, next, type and alertAfter come from JobTestBase.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class FeedbackTest extends JobTestBase {
	/**
	 * Text of the thank-you dialog shown after a successful send.
	 */
	private static final String THANKS = "Ваш отзыв очень важен для нас! Спасибо, что помогли нам улучшить качество нашего продукта.";

	/**
	 * Logs in with the test user, presses the feedback button and returns the Feedback screen that
	 * opens.
	 */
	private Feedback feedback() throws Exception {
		click(login(USER, PIN), R.id.b_progmenu_feedback);
		return next(Feedback.class);
	}

	/** The message of the first dialog other than a progress dialog shown after the given one. */

	@Test
	public void sendsAReviewAndReturnsToTheMenu() throws Exception {
		Feedback f = feedback();
		EditText name = (EditText) f.findViewById(R.id.et_feedback_name);
		assertEquals("Иванов Иван Иванович", name.getText().toString());
		assertFalse(name.isEnabled());
		assertEquals("ivanov@example.com", ((EditText) f.findViewById(R.id.et_feedback_email)).getText().toString());

		type(f, R.id.et_feedback_review, "Удобное приложение");
		click(f, R.id.b_feedback_send_feedback);
		assertEquals(THANKS, alertAfter(null));
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		next(ProgMenu.class);

		// The server must have stored exactly one review carrying the message, name, email and the
		// user it came from.
		assertEquals(1, server.feedback().size());
		Map<String, String> kept = server.feedback().get(0);
		assertEquals("Удобное приложение", kept.get("message"));
		assertEquals("Иванов Иван Иванович", kept.get("name"));
		assertEquals("ivanov@example.com", kept.get("email"));
		assertEquals(USER, kept.get("user"));
	}

	@Test
	public void emptyReviewIsNotSentAndAFailedSendIsRepeated() throws Exception {
		Feedback f = feedback();
		click(f, R.id.b_feedback_send_feedback);
		assertEquals("Пожалуйста оставьте отзыв", alertAfter(null));
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		// The warning dialog is closed with its neutral button, and the server must still hold no
		// reviews.
		button(empty, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(server.feedback().isEmpty());

		server.feedbackFails(true);
		type(f, R.id.et_feedback_review, "Отзыв");
		click(f, R.id.b_feedback_send_feedback);
		// Passing the previous dialog makes the helper wait for a newer one, so the earlier
		// warning cannot be mistaken for the error.
		String error = alertAfter(empty);
		assertTrue(error, error.startsWith("К сожалению не удалось отправить отзыв"));
		assertTrue(server.feedback().isEmpty());

		// Failure is switched off before Повторить is pressed, so the retry reaches a working
		// server.
		server.feedbackFails(false);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Повторить", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		button(failed, DialogInterface.BUTTON_POSITIVE);
		assertEquals(THANKS, alertAfter(failed));
		assertEquals("Отзыв", server.feedback().get(0).get("message"));
	}

	/** Feedback keeps no task list: after a turn of the screen there (the screen handles it) the next screen still opens. */
	@Test
	public void aScreenOpensAfterTheScreenTurnedOnFeedback() throws Exception {
		Feedback f = feedback();
		f.onConfigurationChanged(f.getResources().getConfiguration());
		f.onBackPressed();
		click(next(ProgMenu.class), R.id.b_progmenu_feedback);
		// The reopened screen must not be finishing straight away.
		assertFalse(next(Feedback.class).isFinishing());
	}

	@Test
	public void anAnswerThatComesWhileTheScreenIsPausedShowsWhenItResumes() throws Exception {
		Feedback f = feedback();
		type(f, R.id.et_feedback_review, "Отзыв");
		f.findViewById(R.id.b_feedback_send_feedback).performClick();
		// a window over the screen pauses it (no onStop) until the answer has come
		Instrumentation i = ShadowInstrumentation.getInstrumentation();
		i.callActivityOnPause(f);
		CountDownLatch answered = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countDown runs only after any
		// task queued before it, such as the send started by the click, and await returns once
		// that task is done.
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
		answered.await();
		// Delivers the answer's main-thread work while the screen is still paused.
		shadowOf(Looper.getMainLooper()).idle();
		i.callActivityOnResume(f);
		// After resuming, lets posted and delayed work of up to one second run, so the dialog held
		// back during the pause can appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(THANKS, alertAfter(null));
	}
}
