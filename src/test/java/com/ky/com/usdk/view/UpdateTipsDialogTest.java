/*
 * Drives the update dialog on a launched channel activity. Every way of closing a non-forced
 * dialog dismisses it and shows a toast. The use button starts one system download of the given
 * URL. A forced dialog keeps showing after close.
 */
package com.ky.com.usdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.calberen.channel_baidu2.Baidu2AgentActivity;
import com.rentenor.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UpdateTipsDialogTest {

    /**
     * This is the URL the download request must carry unchanged.
     */
    private static final String URL = "https://downloads.example/game-2.0.apk";

    @Test
    public void dialogShowsItsTextsClosesOnCloseAndCancelAndDownloadsOnUse() {
        Activity activity = Robolectric.buildActivity(Baidu2AgentActivity.class).setup().get();
        // The false flag makes the update optional, so close and cancel both dismiss the dialog.
        UpdateTipsDialog dialog = new UpdateTipsDialog(activity, "发现新版本", "修复了一些问题", false, URL);
        dialog.show();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_dialog_title_yfjh)).getText().toString());
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.tv_dialog_tip_yfjh)).getText().toString());

        // The close mark and the cancel button are checked the same way. The dialog is shown again
        // before each click because the previous click dismissed it.
        for (int control : new int[] {R.id.tv_dialog_close_yfjh, R.id.btn_use_yfjh_cancel}) {
            dialog.show();
            dialog.findViewById(control).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(activity.getString(R.string.ky_download_new), ShadowToast.getTextOfLatestToast());
        }

        dialog.show();
        dialog.findViewById(R.id.btn_use_yfjh).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.ky_start_download), ShadowToast.getTextOfLatestToast());
        // Robolectric's DownloadManager records enqueued requests, so exactly one entry with this
        // URI proves that a single download was started.
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        assertEquals(1, enqueued.getCount());
        enqueued.moveToFirst();
        assertEquals(URL, enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    @Test
    public void forcedCloseToastsAndKeepsTheDialogUntilTheProcessEnds() {
        Activity activity = Robolectric.buildActivity(Baidu2AgentActivity.class).setup().get();
        // This uses the constructor without arguments, so texts, the forced flag and the URL are
        // supplied through show(...) instead.
        UpdateTipsDialog dialog = new UpdateTipsDialog(activity);
        dialog.show("发现新版本", "必须更新", true, URL);
        // Threads that exist before the click are recorded, so only the ones the click starts are
        // interrupted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        dialog.findViewById(R.id.tv_dialog_close_yfjh).performClick();
        // The close starts a thread that ends the process after 2 s: it is interrupted here, before that.
        Thread.getAllStackTraces().keySet().stream().filter(thread -> !before.contains(thread)).forEach(Thread::interrupt);
        assertEquals(activity.getString(R.string.ky_download_new), ShadowToast.getTextOfLatestToast());
        // With the forced flag set, close only shows the toast and leaves the dialog open.
        assertTrue(dialog.isShowing());
    }
}
