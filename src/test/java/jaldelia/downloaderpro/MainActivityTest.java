package jaldelia.downloaderpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.*;
import android.os.*;
import android.support.v4.app.*;
import android.support.v4.view.*;
import android.view.ViewGroup;
import android.widget.*;

import com.mp3downloader.player.*;
import com.yyxu.download.services.*;
import com.yyxu.download.utils.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.*;

import java.io.*;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private com.sun.net.httpserver.HttpServer server;
	private MainActivity a;

	/** Starts MainActivity as the launcher does, storage mounted: it opens RateActivity and starts the download service. */
	@Before
	public void launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		assertEquals(RateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, shadowOf(a).getNextStartedService().getIntExtra("type", 0));
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
	}

	/** Lets other threads work, then runs what they posted to the main looper. */
	private static void idle() throws InterruptedException {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) throws InterruptedException {
		idle();
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String rows(int tab) throws InterruptedException {
		idle();
		String rows = "";
		ListAdapter list = ((ListFragment) a.getFragment(tab)).getListAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			rows += list.getItem(i) + "|";
		}
		return rows;
	}

	/** Taps a row, and has the service run the intent that the tap sent. */
	private void tap(int tab, int row, Service service) {
		((ListFragment) a.getFragment(tab)).getListView().performItemClick(null, row, 0);
		service.onStartCommand(shadowOf(a).getNextStartedService(), 0, 0);
	}

	/** Searches the search server, which serves song C (singer A, album B), its file holding "mp3". */
	private void search(String query) throws IOException {
		if (server == null) {
			File song = new File(Files.createTempDirectory("songs").toFile(), "A/B/C.mp3");
			song.getParentFile().mkdirs();
			Files.write(song.toPath(), "mp3".getBytes());
			server = searchserver.SearchServer.start(song.getParentFile().getParentFile().getParentFile(), 8765);
		}
		LinearLayout tab = (LinearLayout) ((ViewGroup) a.getFragment(0).getView()).getChildAt(0);
		((EditText) tab.getChildAt(0)).setText(query);
		tab.getChildAt(1).performClick();
	}

	@Test
	public void launch_showsTabs() {
		PagerAdapter tabs = ((ViewPager) a.findViewById(R.id.pager)).getAdapter();
		assertEquals("Search Downloads Library", tabs.getPageTitle(0) + " " + tabs.getPageTitle(1) + " " + tabs.getPageTitle(2));
	}

	@Test
	public void noUsableStorage_showsCroutonAndStartsNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a = Robolectric.setupActivity(MainActivity.class);
		assertEquals("SD Card is not present!", text(257));
		assertNull(shadowOf(a).getNextStartedService());
	}

	@Test
	public void rate_opensPlayPageOrCloses() throws Exception {
		for (int button = DialogInterface.BUTTON_NEGATIVE; button <= DialogInterface.BUTTON_POSITIVE; button++) {
			RateActivity rate = Robolectric.setupActivity(RateActivity.class);
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			idle();
			Intent play = shadowOf(rate).getNextStartedActivity();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? MainActivity.URL_GOOGLE_PLAY_WEB_APP_PREFIX + "jaldelia.downloaderpro" : null,
					play == null ? null : play.getDataString());
			assertTrue(rate.isFinishing());
		}
	}

	@Test
	public void share_opensChooserWithShareText() {
		shadowOf(a).clickMenuItem(android.R.id.button1);
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Get Mp3 Downloader: " + MainActivity.URL_GOOGLE_PLAY_WEB_APP_PREFIX + "jaldelia.downloaderpro", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void about_showsNameAndVersion() {
		shadowOf(a).clickMenuItem(android.R.id.button2);
		About about = Robolectric.buildActivity(About.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Mp3 Downloader 1.0", ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}

	@Test
	public void back_stopsDownloadsAndPlayerThenFinishes() {
		a.onBackPressed();
		assertEquals(7, shadowOf(a).getNextStartedService().getIntExtra("type", 0));
		assertEquals(1, shadowOf(a).getNextStartedService().getIntExtra("PlayerService.action", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void search_listsMatchesAndRefusesEmptyQuery() throws Exception {
		search("c");
		assertEquals("C\nA / B|", rows(0));
		server.stop(0); // sent now, a query would fail and empty the list
		search(" ");
		assertEquals("Type a song to search", ShadowToast.getTextOfLatestToast());
		assertEquals("C\nA / B|", rows(0));
	}

	@Test
	public void download_savesSongReportsRepeatAndFailureAndListsAfterRestart() throws Exception {
		DownloadService service = Robolectric.setupService(DownloadService.class);
		search("c");
		rows(0);
		tap(0, 0, service);
		assertEquals("C\nA / B\n100%|", rows(1));
		assertEquals("mp3", new String(Files.readAllBytes(StorageUtils.getSongFile(new SongItem("C", "A", "B", "", 0)).toPath())));
		tap(0, 0, service);
		assertEquals("\"C\" is already downloaded", text(257));
		SongItem gone = new SongItem("G", "H", "I", "http://localhost:8765/G.mp3", 0);
		a.onNewSongDownload(gone);
		service.onStartCommand(new Intent().putExtra("type", 6).putExtra("item", gone), 0, 0);
		idle();
		launch();
		assertEquals("C\nA / B\n100%|G\nH / I\nFailed|C\nA / B\n100%|", rows(1) + rows(2));
	}

	@Test
	public void library_playsShowsProgressStopsAndFails() throws Exception {
		SongItem good = new SongItem("C", "A", "B", "1", 100), bad = new SongItem("F", "D", "E", "2", 100);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StorageUtils.getSongFile(good).getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(StorageUtils.getSongFile(bad).getPath()), new IOException());
		a.onNewSongDownload(good);
		a.onNewSongDownload(bad);
		launch();
		PlayerService player = Robolectric.setupService(PlayerService.class);
		tap(2, 0, player);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("C\nA / B\nPlaying 50%|F\nD / E\n100%|", rows(2));
		tap(2, 0, player);
		tap(2, 1, player);
		assertEquals("C\nA / B\nStopped|F\nD / E\nCannot play|", rows(2));
	}
}
