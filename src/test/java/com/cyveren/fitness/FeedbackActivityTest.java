/*
 * Checks that an empty send shows a prompt toast. Then checks that a filled send finishes the
 * screen, toasts thanks and reaches the stub server with its spaces trimmed.
 */
package com.cyveren.fitness;

import static com.cyveren.TestSupport.startServer;
import static com.cyveren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void sendsTheTextAndRefusesAnEmptyOne() throws Exception {
		StubServer server = startServer();
		// Clearing the server's list first means the last assertion sees only this test's entry.
		server.feedback.clear();
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		activity.findViewById(R.id.feedback_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.feedback_text)).setText(" 希望多一些素食 ");
		activity.findViewById(R.id.feedback_send).performClick();
		// The request finishes on another thread, so the looper runs until the screen finishes.
		waitFor(activity::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("希望多一些素食"), server.feedback);
	}
}
