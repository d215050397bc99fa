/*
 * Drives the background music screens under Robolectric against the backend that BackendRule
 * starts. Store tracks are listed, downloaded, paused, resumed, chosen and bought with coins, and
 * local files are imported and deleted. DownloadManager's rules for sorting tasks, ignoring
 * duplicates, retrying and reloading records are also checked directly. await waits for background
 * work by polling a condition and idling the main looper between polls. Downloaded files are
 * compared byte for byte with the diamond MP3 that addTrack copies into the store.
 */
package com.welretix.texttospeech.ui.bgmusic;

import static com.welretix.texttospeech.bl.download.DownloadTask.Status.Failed;
import static com.welretix.texttospeech.bl.download.DownloadTask.Status.Finished;
import static com.welretix.texttospeech.bl.download.DownloadTask.Status.Paused;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.welretix.texttospeech.BackendRule;
import com.welretix.texttospeech.bl.account.PurchaseManager;
import com.welretix.texttospeech.bl.bizinterface.CacheBiz;
import com.welretix.texttospeech.bl.bizinterface.UserMusicRepository;
import com.welretix.texttospeech.bl.coin.CoinManager;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;
import com.welretix.texttospeech.bl.state.SyncStateStore;
import com.welretix.texttospeech.bl.storage.AppPaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BgMusicTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The test reads this DownloadManager's task lists directly.
     */
    private final DownloadManager dm = DownloadManager.getInstance(ctx);
    /**
     * Every store track the backend serves is a copy of this file.
     */
    private final byte[] mp3 = bytes("src/main/res/raw/diamond.mp3");

    /**
     * Polls at most 100 times, 50 ms apart, for about five seconds in all, and idles the main
     * looper each time so posted callbacks run. It then asserts the condition.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns null for an unreadable path, so a missing file fails the array comparison instead of
     * throwing here.
     */
    static byte[] bytes(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts OnlineMusicActivity and waits until its list has an adapter.
     */
    private ExpandableListView online() throws InterruptedException {
        ExpandableListView list = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get()
                .findViewById(R.id.online_music_list);
        await(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    /**
     * Returns the action label of a child in the first group. Passing a null convert view builds
     * the view anew, so it reflects the current task state.
     */
    private static TextView action(ExpandableListView list, int child) {
        return list.getExpandableListAdapter().getChildView(0, child, false, null, list)
                .findViewById(R.id.storemusic_rightbtn_title);
    }

    /**
     * Builds the row at position from the music list's adapter, with no reused view.
     */
    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.music_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The task's title is the file name of path.
     */
    private DownloadTask task(String url, String path, int coins) {
        DownloadTask t = new DownloadTask();
        t.url = url;
        t.localPath = path;
        t.title = new File(path).getName();
        t.coins = coins;
        return t;
    }

    /**
     * Clicks item which in the latest dialog, then lets the main looper run what the click posted.
     */
    private static void choose(int which) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeTracksDownloadThenPickTrialAndUnlock() throws Exception {
        // Child 0 is free and child 1 costs 5 coins.
        backend.addTrack("推荐/海浪.mp3", 0);
        backend.addTrack("推荐/雨声.mp3", 5);
        ExpandableListView list = online();
        action(list, 0).performClick();
        action(list, 1).performClick();
        await(() -> "已下载".equals(action(list, 0).getText()) && "已下载".equals(action(list, 1).getText()));
        // Downloads land in the download dir under their file names.
        assertArrayEquals(mp3, bytes(AppPaths.getDownloadDir() + "雨声.mp3"));

        SelectMusicActivity select = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        SyncStateStore state = SyncStateStore.getInstance(ctx);
        // Row 0 is the builtin 钻石; choosing it stores that title and returns RESULT_OK.
        row(select, 0).performClick();
        assertEquals("钻石", state.getCurrentMusic());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("海浪.mp3", ((TextView) row(select, 1).findViewById(R.id.localmusic_title)).getText());

        // Row 2 is the 5-coin track. Menu item 1 makes it current without spending coins.
        row(select, 2).performClick();
        choose(1);
        assertEquals("雨声.mp3", state.getCurrentMusic());
        DownloadTask rain = dm.getStoreTasks().get(0);
        row(select, 2).performClick();
        // Item 0 tries to buy it. With 0 coins a toast names the price and the balance, and the
        // price stays 5.
        choose(0);
        assertEquals("金币不足，需要5金币，当前0金币", ShadowToast.getTextOfLatestToast());
        assertEquals(5, rain.coins);

        // With 7 coins the purchase takes 5 and leaves 2. It marks the id purchased, makes the
        // track current and removes it from the store list.
        CoinManager.getInstance(ctx).addCoins(7);
        state.setCurrentMusic("钻石");
        row(select, 2).performClick();
        choose(0);
        assertEquals(2, CoinManager.getInstance(ctx).getCoins());
        assertTrue(PurchaseManager.getInstance(ctx).isPurchased(rain.id));
        assertEquals("雨声.mp3", state.getCurrentMusic());
        assertEquals(Arrays.asList(), dm.getStoreTasks());
        assertEquals("已解锁  0.0MB", ((TextView) row(select, 2).findViewById(R.id.localmusic_subtitle)).getText());
    }

    @Test
    public void pauseAndResumeStoreDownload() throws Exception {
        backend.addTrack("推荐/海浪.mp3", 0);
        ExpandableListView list = online();
        // Holding the manager keeps its worker from starting the download.
        synchronized (dm) {
            // The first click queues the download and the second pauses it, while the held lock
            // keeps the worker from starting.
            action(list, 0).performClick();
            assertEquals("等待下载", action(list, 0).getText());
            action(list, 0).performClick();
            assertEquals("暂停中", action(list, 0).getText());
        }
        // After the lock is released, the task must still be paused and not downloading.
        Thread.sleep(200);
        assertEquals(Paused, dm.getTask(backendUrl("海浪.mp3")).status);
        // A third click resumes the download, which must run to completion.
        action(list, 0).performClick();
        await(() -> "已下载".equals(action(list, 0).getText()));
        assertArrayEquals(mp3, bytes(AppPaths.getDownloadDir() + "海浪.mp3"));
    }

    /**
     * Builds the store URL of a track in the 推荐 group; toASCIIString percent-encodes the non-ASCII
     * characters.
     */
    private static String backendUrl(String name) throws Exception {
        return new java.net.URI("http", "api.example", "/tts/music/推荐/" + name, null).toASCIIString();
    }

    @Test
    public void localFileAddedDownloadedThenDeleted() throws Exception {
        // LocalMusicActivity lists files in the public Music directory. Clicking one imports it,
        // and the activity finishes.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        Files.write(new File(dir, "我的歌.mp3").toPath(), mp3);
        Activity local = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        row(local, 0).performClick();
        await(local::isFinishing);

        ActivityController<SelectMusicActivity> shown = Robolectric.buildActivity(SelectMusicActivity.class).setup();
        SelectMusicActivity select = shown.get();
        // The import downloads from a file: URI into the music dir, and that URI is kept as the
        // task url.
        await(() -> dm.getLocalTasks().size() == 1 && dm.getLocalTasks().get(0).status == Finished);
        File song = new File(AppPaths.getMusicDir() + "我的歌.mp3");
        assertArrayEquals(mp3, Files.readAllBytes(song.toPath()));
        assertEquals(Uri.fromFile(new File(dir, "我的歌.mp3")).toString(), dm.getLocalTasks().get(0).url);
        assertEquals("已下载", ((TextView) row(select, 1).findViewById(R.id.selectmusic_rightbtn_title)).getText());

        backend.addTrack("推荐/雨声.mp3", 5);
        DownloadTask rain = task(backendUrl("雨声.mp3"), AppPaths.getDownloadDir() + "雨声.mp3", 5);
        dm.addTask(rain);
        await(() -> rain.status == Finished);
        // An empty .pcm file next to the song must be deleted along with the song.
        File pcm = new File(song.getPath() + ".pcm");
        assertTrue(pcm.createNewFile());
        // The select screen is paused and stopped before the delete screen starts.
        shown.pause().stop();

        Activity del = Robolectric.buildActivity(DelMusicActivity.class).setup().get();
        del.findViewById(R.id.select_all_btn).performClick();
        del.findViewById(R.id.delete_btn).performClick();
        // Waits until the latest dialog has closed before checking what was removed.
        await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The local song, its .pcm file and the store download must all be gone from disk.
        assertFalse(song.exists() || pcm.exists() || new File(rain.localPath).exists());
        assertEquals(0, dm.getLocalTasks().size() + dm.getStoreTasks().size());
        // The records in the downloads preferences must be cleared too.
        assertTrue(ctx.getSharedPreferences("downloads", Context.MODE_PRIVATE).getAll().isEmpty());
        // The user's music listing is fetched again on each poll until it is empty.
        await(() -> {
            new CacheBiz().init(ctx);
            return new UserMusicRepository().fetchUserMusicItems(ctx).items.isEmpty();
        });
    }

    @Test
    public void downloadRules() throws Exception {
        backend.addTrack("推荐/海浪.mp3", 0);
        backend.addTrack("推荐/雨声.mp3", 5);
        String dir = AppPaths.getDownloadDir();
        // There are four tasks: free over http, paid over http, one the backend lacks yet, and one
        // from a file: URI whose file is not written yet. The last two must fail.
        DownloadTask free = task(backendUrl("海浪.mp3"), dir + "海浪.mp3", 0);
        DownloadTask paid = task(backendUrl("雨声.mp3"), dir + "雨声.mp3", 5);
        DownloadTask missing = task(backendUrl("无.mp3"), dir + "无.mp3", 0);
        File source = new File(ctx.getCacheDir(), "s.mp3");
        DownloadTask local = task(Uri.fromFile(source).toString(), AppPaths.getMusicDir() + "s.mp3", 0);
        local.sourceType = DownloadTask.SourceType.Local;
        for (DownloadTask t : Arrays.asList(free, paid, missing, local)) dm.addTask(t);
        await(() -> free.status == Finished && paid.status == Finished && missing.status == Failed && local.status == Failed);
        // A 0-coin http task goes to builtin, a priced one to store, and a Local-source one to
        // local.
        assertEquals(Arrays.asList(free), dm.getBuiltinTasks());
        assertEquals(Arrays.asList(paid), dm.getStoreTasks());
        assertEquals(Arrays.asList(local), dm.getLocalTasks());

        // A second task with an existing URL is ignored: getTask still returns the first, and no
        // local task is added, even though the source type, path and price differ.
        DownloadTask again = task(free.url, dir + "other.mp3", 9);
        again.sourceType = DownloadTask.SourceType.Local;
        dm.addTask(again);
        assertSame(free, dm.getTask(free.url));
        assertEquals(Arrays.asList(local), dm.getLocalTasks());

        // A retry after 100 bytes on disk: http resumes with a range, file: starts over.
        Files.write(source.toPath(), mp3);
        backend.addTrack("推荐/无.mp3", 0);
        for (DownloadTask t : Arrays.asList(missing, local)) {
            Files.write(Paths.get(t.localPath), Arrays.copyOf(mp3, 100));
            // downloadedBytes is set to match the 100 bytes on disk.
            t.downloadedBytes = 100;
            dm.requestDownload(t);
        }
        await(() -> missing.status == Finished && local.status == Finished);
        assertArrayEquals(mp3, bytes(missing.localPath));
        assertArrayEquals(mp3, bytes(local.localPath));
        // Once it finishes, the formerly missing 0-coin task joins builtin after the first.
        assertEquals(Arrays.asList(free, missing), dm.getBuiltinTasks());

        // Another start reads the same records.
        DownloadManager later = DownloadManager.getInstance(new ContextWrapper(ctx) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
        // The store task's url and price and the local task's Finished status come back from the
        // saved records.
        assertEquals(paid.url, later.getStoreTasks().get(0).url);
        assertEquals(5, later.getStoreTasks().get(0).coins);
        assertEquals(Finished, later.getLocalTasks().get(0).status);
    }
}
