package jaldelia.downloaderpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.MediaPlayer;
import android.os.*;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.mp3downloader.data.DbManager;
import com.mp3downloader.player.PlayerService;
import com.yyxu.download.services.*;
import com.yyxu.download.utils.StorageUtils;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private com.sun.net.httpserver.HttpServer server;
	private MainActivity a;
	private org.robolectric.android.controller.ActivityController<MainActivity> c;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Starts MainActivity as the launcher does, ending the one before; it opens RateActivity and starts the download service. */
	private MainActivity launch() {
		if (c != null) {
			c.pause().stop().destroy();
		}
		a = (c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))).setup().get();
		assertEquals(RateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, shadowOf(a).getNextStartedService().getIntExtra("type", 0));
		return a;
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Idles the main looper until the condition holds, while other threads work. */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(10);
			idle(0);
		}
		assertTrue(condition.call());
	}

	private String row(int tab, int i) {
		ListFragment f = a.getFragment(tab);
		return i < f.getListAdapter().getCount() ? ((TextView) f.getListAdapter().getView(i, null, f.getListView())).getText().toString() : null;
	}

	private static boolean shows(View v, String text) {
		boolean found = v instanceof TextView && ((TextView) v).getText().toString().equals(text);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found |= shows(((ViewGroup) v).getChildAt(i), text);
		}
		return found;
	}

	private File song(String path) throws IOException {
		File f = new File(folder.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), path.getBytes());
		return f;
	}

	/** Searches the running search server in the Search tab. */
	private void search(String query) {
		ViewGroup tab = (ViewGroup) ((ViewGroup) a.getFragment(0).getView()).getChildAt(0);
		((EditText) tab.getChildAt(0)).setText(query);
		tab.getChildAt(1).performClick();
	}

	private ServiceController<DownloadService> download(Intent intent) {
		return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void launch_showsTabsAndMenu() {
		launch();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Search Downloads Library", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
		RoboMenu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Share About", menu.findItem(android.R.id.button1).getTitle() + " " + menu.findItem(android.R.id.button2).getTitle());
	}

	@Test
	public void noUsableStorage_showsCroutonAndStartsNothing() {
		String[] states = { Environment.MEDIA_REMOVED, "SD Card is not present!", Environment.MEDIA_MOUNTED_READ_ONLY, "Cannot write SD Card" };
		for (int i = 0; i < 4; i += 2) {
			ShadowEnvironment.setExternalStorageState(states[i]);
			a = Robolectric.setupActivity(MainActivity.class);
			idle(1);
			assertTrue(shows(a.getWindow().getDecorView(), states[i + 1]));
			assertNull(((ViewPager) a.findViewById(R.id.pager)).getAdapter());
			assertNull(shadowOf(a).getNextStartedService());
			idle(9);
		}
	}

	@Test
	public void rate_opensPlayPageOrCloses() {
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			RateActivity r = Robolectric.setupActivity(RateActivity.class);
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			idle(0);
			Intent next = shadowOf(r).getNextStartedActivity();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? MainActivity.URL_GOOGLE_PLAY_WEB_APP_PREFIX + "jaldelia.downloaderpro" : null, next == null ? null : next.getDataString());
			assertTrue(r.isFinishing());
		}
	}

	@Test
	public void share_opensChooserWithShareText() {
		shadowOf(launch()).clickMenuItem(android.R.id.button1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Get Mp3 Downloader on Google Play: https://play.google.com/store/apps/details?id=jaldelia.downloaderpro",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void about_showsNameAndVersion() {
		shadowOf(launch()).clickMenuItem(android.R.id.button2);
		About about = Robolectric.buildActivity(About.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(shows(about.getWindow().getDecorView(), "Mp3 Downloader 1.0"));
	}

	@Test
	public void back_stopsDownloadsAndPlayerThenFinishes() {
		launch().onBackPressed();
		assertEquals(7, shadowOf(a).getNextStartedService().getIntExtra("type", 0));
		assertEquals(1, shadowOf(a).getNextStartedService().getIntExtra("PlayerService.action", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void search_listsMatchingSongsAndRefusesEmptyQuery() throws Exception {
		song("Ann Lee/First Light/Morning Song.mp3");
		song("Bob/Roads/Night.mp3");
		server = searchserver.SearchServer.start(folder.getRoot(), 8765);
		launch();
		search("song");
		await(() -> "Morning Song\nAnn Lee / First Light".equals(row(0, 0)) && row(0, 1) == null);
		search(" ");
		assertEquals("Type a song to search", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		idle(0);
		assertNull(row(0, 1));
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(a.getFragment(0).getView(), 0);
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void download_savesSongAndShowsProgressFailureAndRepeat() throws Exception {
		File file = song("Ann Lee/First Light/Morning Song.mp3");
		server = searchserver.SearchServer.start(folder.getRoot(), 8765);
		launch();
		search("morning");
		await(() -> row(0, 0) != null);
		((ListFragment) a.getFragment(0)).getListView().performItemClick(null, 0, 0);
		download(shadowOf(a).getNextStartedService());
		await(() -> row(1, 0).endsWith("100%"));
		SongItem item = DbManager.getInstance(a).getItems().get(0);
		assertEquals(100, item._progress);
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(StorageUtils.getSongFile(item).toPath()));
		assertEquals("Morning Song\nAnn Lee / First Light\n", row(2, 0));
		// After a restart both tabs list it; tapped again, it is already downloaded and stays.
		launch();
		search("morning");
		await(() -> row(0, 0) != null);
		((ListFragment) a.getFragment(0)).getListView().performItemClick(null, 0, 0);
		download(shadowOf(a).getNextStartedService());
		idle(0);
		assertTrue(shows(a.getWindow().getDecorView(), "\"Morning Song\" is already downloaded"));
		assertEquals("Morning Song\nAnn Lee / First Light\n100%", row(1, 0));
		assertEquals(100, DbManager.getInstance(a).getItems().get(0)._progress);
		assertNotNull(row(2, 0));
		SongItem missing = new SongItem("Gone", "Nobody", "None", "http://localhost:8765/files/gone.mp3", 0);
		a.onNewSongDownload(missing);
		download(new Intent().putExtra("type", 6).putExtra("item", missing));
		await(() -> "Gone\nNobody / None\nFailed".equals(row(1, 1)));
		assertEquals(-1, DbManager.getInstance(a).getItems().get(1)._progress);
	}

	@Test
	public void library_playsShowsProgressStopsAndFails() throws Exception {
		SongItem good = new SongItem("Morning Song", "Ann Lee", "First Light", "http://localhost/1", 100), bad = new SongItem("Noise", "Bob", "Roads", "http://localhost/2", 100);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StorageUtils.getSongFile(good).getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(StorageUtils.getSongFile(bad).getPath()), new IOException());
		DbManager.getInstance(RuntimeEnvironment.getApplication()).insertOrReplaceItem(good);
		DbManager.getInstance(RuntimeEnvironment.getApplication()).insertOrReplaceItem(bad);
		ListView list = ((ListFragment) launch().getFragment(2)).getListView();
		list.performItemClick(null, 0, 0);
		ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
		idle(0);
		assertEquals("Morning Song\nAnn Lee / First Light\nPlaying", row(2, 0));
		idle(1);
		assertEquals("Morning Song\nAnn Lee / First Light\nPlaying 50%", row(2, 0));
		list.performItemClick(null, 0, 0);
		player.withIntent(shadowOf(a).getNextStartedService()).startCommand(0, 2);
		idle(0);
		assertEquals("Morning Song\nAnn Lee / First Light\nStopped", row(2, 0));
		list.performItemClick(null, 0, 0);
		player.withIntent(shadowOf(a).getNextStartedService()).startCommand(0, 3);
		idle(3);
		assertEquals("Morning Song\nAnn Lee / First Light\nStopped", row(2, 0));
		list.performItemClick(null, 1, 0);
		player.withIntent(shadowOf(a).getNextStartedService()).startCommand(0, 4);
		idle(0);
		assertEquals("Noise\nBob / Roads\nCannot play", row(2, 1));
	}
}
