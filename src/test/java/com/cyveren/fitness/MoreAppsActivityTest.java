/*
 * Drives MoreAppsActivity under Robolectric through two cases. With startServer() called first, it
 * checks the title, the names and order of the three grid entries, that an entry's icon finishes
 * loading, that tapping the icon opens a dialog titled with that entry's name, and that the left
 * title-bar button finishes the activity. With StubServer stopped before setup, it expects a toast
 * and an empty adapter. The grid, the icon and the toast all appear some time after setup(), so
 * each is polled with waitFor.
 */
package com.cyveren.fitness;

import static com.cyveren.TestSupport.startServer;
import static com.cyveren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {

	@Test
	public void showsTheAppsFromTheFifthOnAndOffersTheDownloadOfOneNotInstalled() throws Exception {
		startServer();
		MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		ViewGroup title = activity.findViewById(R.id.title_bar_center_container);
		assertEquals("更多", ((TextView) title.getChildAt(0)).getText().toString());
		GridView grid = activity.findViewById(R.id.apps_gridview);
		// Grid children exist only after setup() has returned, so the count is polled; asserting
		// at once would see an empty grid.
		waitFor(() -> grid.getChildCount() == 3);
		String[] names = { "瑜伽课堂", "烘焙日记", "睡眠监测" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.app_name)).getText());
		}
		ImageView icon = grid.getChildAt(1).findViewById(R.id.app_image);
		// The cast expects a BitmapDrawable once the image is set, and a width of 64 is the
		// condition taken as the loaded icon, so the click below acts on a finished entry.
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);

		icon.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("烘焙日记", shadowOf(dialog).getTitle().toString());

		ViewGroup left = activity.findViewById(R.id.title_bar_left_container);
		left.getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withTheServerDownTheGridStaysEmptyAndSaysSo() throws Exception {
		StubServer.stop();
		MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		waitFor(() -> "网络状况不好".equals(ShadowToast.getTextOfLatestToast()));
		// getCount reads the adapter itself, not just the laid-out children, so this proves no
		// entry was added at all, not merely that none was drawn.
		assertEquals(0, ((GridView) activity.findViewById(R.id.apps_gridview)).getCount());
	}
}
