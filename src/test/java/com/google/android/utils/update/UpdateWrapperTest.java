/*
 * Robolectric tests of the in-app update flow. UpdateWrapper compares the server config's release
 * with the installed versionCode, shows the release notes, downloads the release through
 * DownLoadService and then starts an install intent. Before each test, the service is bound by
 * hand and the config is awaited. After each test, any release file the test published is deleted,
 * so a later test's download finds nothing to fetch.
 */
package com.google.android.utils.update;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.UriUtils;
import com.google.android.utils.server.MySetting;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.v2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import static com.torvinix.weather.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateWrapperTest {
    /**
     * One day in milliseconds, used as the check interval so that a second check made right after
     * a first one falls inside it.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** Where the stand-in server serves the release named in its config (apkName "weather.apk"). */
    private static final Path RELEASE = Paths.get("stubs/server/files/newconfig/com.torvinix.weather.v2/weather.apk");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindDownloadService() {
        // the host's part: a bind to the app's DownLoadService reaches a created instance of it
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        // Robolectric starts no bound services on its own; this makes a bindService to
        // DownLoadService deliver this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class), service.onBind(null));
        // Every test derives its installed version from this versionCode, so the fetched config
        // must be in place first.
        await(() -> MySetting.getInstance().getConfig().update.versionCode > 0);
    }

    @After
    public void removeRelease() throws Exception {
        // deleteIfExists, because updateCheckRules publishes nothing and its download has to fail.
        Files.deleteIfExists(RELEASE);
    }

    @Test
    public void newerReleaseDownloadsAndOffersItsInstall() throws Exception {
        byte[] apk = publishRelease(300_000);
        // One below the release, so the release counts as newer.
        installedVersion(MySetting.getInstance().getConfig().update.versionCode - 1);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Lets MainActivity's own update check post its notes dialog.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog notes = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Faster weather updates\nBug fixes", notes.getContentView().getText().toString());
        // Positive starts the download; its progress dialog closes when the download ends.
        notes.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());

        Intent install = null;
        // Drains every started activity and keeps the last VIEW intent; the others are skipped.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) install = next;
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file behind the install URI must hold exactly the published bytes, so a partial or
        // altered download fails here.
        assertArrayEquals(apk, Files.readAllBytes(UriUtils.uri2File(install.getData()).toPath()));
    }

    @Test
    public void updateCheckRules() throws Exception {
        // A plain Activity, so that no update check other than the ones built here runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MySetting.Update release = MySetting.getInstance().getConfig().update;

        // the installed version is the release: only the tip (README's call)
        assertFalse(new UpdateWrapper.Builder(activity)
                .setUpdateInfo(MySetting.getInstance().getConfig().update)
                .setCheckInterval(DAY)
                .setShowTip(true)
                .setIconResId(R.drawable.app_icon)
                .build()
                .checkUpdate());
        // Runs the main looper so that the tip toast is posted.
        shadowOf(Looper.getMainLooper()).idle();
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.abc_lastest_version_used), tip.getText().toString());
        // Not newer, so no notes dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());

        // a newer release is offered once in the interval
        installedVersion(release.versionCode - 1);
        assertTrue(check(activity, release, DAY));
        MaterialDialog notes = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The same one-day interval, checked right after the offer, is refused.
        assertFalse(check(activity, release, DAY));

        // "skip this version": not offered again once the interval is over
        notes.setPromptCheckBoxChecked(true);
        notes.getActionButton(DialogAction.NEGATIVE).performClick();
        // With interval 0 and a few milliseconds gone, the interval is over, so only the skip can
        // refuse this check.
        Thread.sleep(5);
        assertFalse(check(activity, release, 0));
        assertFalse(notes.isShowing());

        // a forced release is offered anyway, with neither cancel nor skip
        MySetting.Update forced = new MySetting.Update();
        // Same versionCode and apkName as the skipped release, so this shows that forceUpdate
        // overrides the skip.
        forced.versionCode = release.versionCode;
        forced.apkName = release.apkName;
        forced.forceUpdate = true;
        assertTrue(check(activity, forced, 0));
        MaterialDialog forcedNotes = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A new dialog is built; the closed one is not reused.
        assertNotSame(notes, forcedNotes);
        assertEquals(View.GONE, forcedNotes.getActionButton(DialogAction.NEGATIVE).getVisibility());
        // No prompt checkbox exists, so the version cannot be skipped.
        assertNull(forcedNotes.getView().findViewById(com.afollestad.materialdialogs.R.id.md_promptCheckbox));

        // its download fails (no release file served): the progress, which has no buttons, closes
        forcedNotes.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        // await fails the test after 15 seconds if the progress stays open.
        await(() -> !progress.isShowing());
    }

    @Test
    public void stopInterruptsTheDownload() throws Exception {
        publishRelease(100_000);
        installedVersion(MySetting.getInstance().getConfig().update.versionCode - 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateWrapper wrapper = new UpdateWrapper.Builder(activity)
                .setUpdateInfo(MySetting.getInstance().getConfig().update).setCheckInterval(DAY).build();
        // True means the notes dialog is being offered; idling shows it.
        assertTrue(wrapper.checkUpdate());
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        DownLoadTask task;
        // holding the main queue keeps the download at its first progress report until Stop is pressed
        synchronized (Looper.getMainLooper().getQueue()) {
            // downloadService is set once the bind completes; await keeps idling the looper from
            // this thread, which already holds the queue lock.
            await(() -> wrapper.downloadService != null);
            // The task is captured before Stop, since stopping may clear the service's reference.
            task = wrapper.downloadService.downloadTask;
            progress.getActionButton(DialogAction.NEGATIVE).performClick();
        }
        // Waits at most 10 seconds for the download thread to end.
        task.join(10000);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(task.isAlive());
        assertFalse(progress.isShowing());
        // The partly written file must be removed, and no install may be started.
        assertFalse(Files.exists(Paths.get(task.savePath)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static boolean check(Activity activity, MySetting.Update update, long interval) {
        // A new wrapper for each check, so only state kept outside the wrapper can make a repeat
        // check refuse.
        boolean offered = new UpdateWrapper.Builder(activity).setUpdateInfo(update).setCheckInterval(interval).build().checkUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        return offered;
    }

    private void installedVersion(int versionCode) {
        // Sets the versionCode in Robolectric's package info for this app, which the update check
        // sees as the installed version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    /** Puts a release file of the given size where the stand-in server serves the config's apkName. */
    private static byte[] publishRelease(int size) throws Exception {
        byte[] apk = new byte[size];
        Arrays.fill(apk, (byte) 'w');
        // Every 7th byte gets the low byte of its index, so the content is not uniform. For
        // example, index 7 gives 7, and index 259 gives 3.
        for (int i = 0; i < size; i += 7) apk[i] = (byte) i;
        Files.write(RELEASE, apk);
        return apk;
    }
}
