/*
 * Robolectric tests that drive MainActivity end to end: launch and menu, missing storage, the
 * rating dialog, and a search, download, library and playback run against a local SearchServer on
 * port 8765. Services are not started for real, so tap passes the next started intent to a service
 * object by hand. idle waits for background threads before draining the main looper.
 */
package jaldelia.downloaderpro;

import static android.content.DialogInterface.*;
import static android.content.Intent.*;
import static android.os.Environment.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mp3downloader.player.PlayerService;
import com.yyxu.download.services.*;
import com.yyxu.download.utils.StorageUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String PLAY_PAGE = MainActivity.URL_GOOGLE_PLAY_WEB_APP_PREFIX + "jaldelia.downloaderpro";
	private MainActivity a;

	@Before
	public void launch() {
		ShadowEnvironment.setExternalStorageState(MEDIA_MOUNTED);
		// Each launch checks and consumes the first started activity and service, so later
		// getNextStarted calls see only what a test triggers.
		a = buildActivity(MainActivity.class, new Intent(ACTION_MAIN).addCategory(CATEGORY_LAUNCHER)).setup().get();
		assertEquals(RateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, shadowOf(a).getNextStartedService().getIntExtra("type", 0));
	}

	private static void idle() throws InterruptedException {
		// The sleep gives the search thread and the download worker time to finish before the
		// looper runs what they posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String crouton() throws InterruptedException {
		idle();
		return ((TextView) a.findViewById(257)).getText().toString();
	}

	private String rows(int tab) throws InterruptedException {
		idle();
		String rows = "";
		// Rows are joined with "|", e.g. "C\nA / B|" for one search result without progress.
		for (int i = 0; i < a.getFragment(tab).mAdapter.getCount(); i++) {
			rows += a.getFragment(tab).mAdapter.getItem(i) + "|";
		}
		return rows;
	}

	private void tap(int tab, int row, Service service) {
		a.getFragment(tab).onListItemClick(null, null, row, 0);
		service.onStartCommand(shadowOf(a).getNextStartedService(), 0, 0);
	}

	private void search(String query) {
		SearchFragment tab = (SearchFragment) a.getFragment(0);
		tab.mQuery.setText(query);
		tab.onClick(null);
	}

	@Test
	public void launch_showsTabs_sharesOpensAboutAndBackStops() {
		assertEquals("Library", ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getPageTitle(2));
		shadowOf(a).clickMenuItem(android.R.id.button1);
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(EXTRA_INTENT);
		assertEquals("Get Mp3 Downloader: " + PLAY_PAGE, send.getStringExtra(EXTRA_TEXT));
		shadowOf(a).clickMenuItem(android.R.id.button2);
		assertEquals(About.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onBackPressed();
		// The back press stops downloads with type 7 and playback with action 1 before finishing.
		assertEquals(7, shadowOf(a).getNextStartedService().getIntExtra("type", 0));
		assertEquals(1, shadowOf(a).getNextStartedService().getIntExtra("PlayerService.action", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void noUsableStorage_showsCroutonAndStartsNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(MEDIA_REMOVED);
		a = setupActivity(MainActivity.class);
		assertEquals("SD Card is not present!", crouton());
		assertNull(shadowOf(a).getNextStartedService());
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
	}

	@Test
	public void rate_opensPlayPageOrCloses() throws Exception {
		// BUTTON_NEGATIVE is -2 and BUTTON_POSITIVE is -1, so the loop tries Later, then Rate.
		for (int button = BUTTON_NEGATIVE; button <= BUTTON_POSITIVE; button++) {
			RateActivity rate = setupActivity(RateActivity.class);
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			idle();
			Intent play = shadowOf(rate).getNextStartedActivity();
			assertEquals(button == BUTTON_POSITIVE ? PLAY_PAGE : null, play == null ? null : play.getDataString());
			assertTrue(rate.isFinishing());
		}
	}

	@Test
	public void search_download_library() throws Exception {
		// The expected rows imply one file, singer A, album B, song C, which the query "c"
		// matches.
		com.sun.net.httpserver.HttpServer server = searchserver.SearchServer.start(new File("src/test/resources/songs"), 8765);
		DownloadService downloads = setupService(DownloadService.class);
		search("c");
		assertEquals("C\nA / B|", rows(0));
		tap(0, 0, downloads);
		assertEquals("C\nA / B\n100%|", rows(1));
		File c = StorageUtils.getSongFile(a.getFragment(1).mAdapter.getItem(0));
		assertTrue(c.isFile());
		// The file now exists, so the second request is answered as already downloaded.
		tap(0, 0, downloads);
		assertEquals("\"C\" is already downloaded", crouton());
		// Nothing serves G.mp3, so its download fails; bad has progress 100, but its URL names no
		// file.
		SongItem gone = new SongItem("G", "H", "I", "http://localhost:8765/G.mp3", 0), bad = new SongItem("F", "D", "E", "F", 100);
		a.onNewSongDownload(gone);
		downloads.onStartCommand(new Intent().putExtra("type", 6).putExtra("item", gone), 0, 0);
		assertEquals("C\nA / B\n100%|G\nH / I\nFailed|", rows(1));
		server.stop(0); // a query sent now would empty the list
		// A blank query is trimmed to empty, so no request is sent and tab 0 keeps its result.
		search(" ");
		assertEquals("Type a song to search", ShadowToast.getTextOfLatestToast());
		assertEquals("C\nA / B\n100%|", rows(0));
		// After a restart; F has no media that plays.
		a.onNewSongDownload(bad);
		// Only C gets media info, a 2000 ms duration with no preparation delay, so F fails to
		// prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		launch();
		assertEquals("C\nA / B\n100%|G\nH / I\nFailed|F\nD / E\n100%|C\nA / B\n100%|F\nD / E\n100%|", rows(1) + rows(2));
		PlayerService player = setupService(PlayerService.class);
		tap(2, 0, player);
		// One second runs the reposted progress update: 1000 of 2000 ms gives "Playing 50%".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("C\nA / B\nPlaying 50%|F\nD / E\n100%|", rows(2));
		// Tapping the playing row sends action 1 and stops it; row 1 then fails to prepare.
		tap(2, 0, player);
		tap(2, 1, player);
		assertEquals("C\nA / B\nStopped|F\nD / E\nCannot play|", rows(2));
	}
}
