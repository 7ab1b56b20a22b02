/*
 * Runs the app's main screen: a tab pager of search, downloads and library fragments, fed by
 * broadcasts from the download service and results from the player service. Startup launches the
 * rating screen and checks the SD card. Only if the card is usable does it build the pager, start
 * the download service and register the download receiver. Incoming events reach the tabs through
 * getFragment at fixed positions 0, 1 and 2, and download state is also written to DbManager. Back
 * sends a command to each service before the default back handling.
 */
package jaldelia.downloaderpro;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cOoNkCqXw.anhYjsorr71313.Airpush;
import com.mp3downloader.data.DbManager;
import com.mp3downloader.player.PlayerService;
import com.viewpagerindicator.TitlePageIndicator;
import com.yyxu.download.services.SongItem;
import com.yyxu.download.utils.StorageUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;

public class MainActivity extends SherlockFragmentActivity implements
		SearchFragment.OnSearchChangeListener,
		DownloadsFragment.OnDownloadsChangeListener,
		LibraryFragment.OnLibraryChangeListener
{
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Filled from R.array.tab_name in setupViewPagerContent; the adapter's page count and titles
	 * read it, so it must be set before the adapter is attached.
	 */
	private static String[] TAB_NAMES;
	public static final String URL_GOOGLE_PLAY_WEB_APP_PREFIX="https://play.google.com/store/apps/details?id=";
	private ViewPager mPager;
	private TitlePageIndicator mIndicator;
	private ContentPagerAdapter mAdapter;

	/**
	 * Last selected page, used to detect when the user leaves the search tab.
	 */
	private int mCurrentPage = 0;
	private DownloadServiceReceiver mReceiver;
	
	
	/**
	 * Each call makes a new receiver bound to a Handler on the calling thread's looper, so player
	 * results run on that thread; onBackPressed hands one to PlayerService.
	 */
	public PlayerServiceReceiver getPlayerServiceReceiver(){
		return new  PlayerServiceReceiver(new Handler());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The rating screen is started on every creation of this activity, before the storage
		// checks run.
		Intent d = new Intent(this, RateActivity.class);
		
		d.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(d);
		// Pager setup, service start and receiver registration happen only in the last branch;
		// when storage is missing or read-only, only a Crouton is shown and mReceiver and mAdapter
		// stay null.
		if (!StorageUtils.isSDCardPresent()) {
			Crouton.makeText(this, "SD Card is not present!", Style.ALERT)
					.show();
		} else if (!StorageUtils.isSdCardWrittenable()) {
			Crouton.makeText(this, "Cannot write SD Card", Style.ALERT).show();
		} else {
			// A failed directory creation is only printed; setup continues anyway.
			try {
				StorageUtils.mkdir();
			} catch (IOException e) {
				e.printStackTrace();
			}
			setupViewPagerContent();

			// setPackage limits this implicit action to this app's own service; extra type 2
			// selects the command the service runs.
			Intent i = new Intent("com.yyxu.download.services.IDownloadService");
			i.setPackage(getPackageName());
			i.putExtra("type", 2);
			this.startService(i);

			mReceiver = new DownloadServiceReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.yyxu.download.activities.DownloadService");
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void onBackPressed() {
		// Sends command type 7 to the download service and action 1 to PlayerService before the
		// default handling finishes the activity.
		Intent i = new Intent("com.yyxu.download.services.IDownloadService");
		i.setPackage(getPackageName());
		i.putExtra("type", 7);
		this.startService(i);
		
		Intent iPlayer = new Intent(this,PlayerService.class);
		iPlayer.putExtra("PlayerService.action", 1);
		iPlayer.putExtra("PlayerService.receiver", this.getPlayerServiceReceiver());
		this.startService(iPlayer);
		
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// the receiver is only registered when the SD card is usable
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	public void onDownload(View v) {
	}

	private void setupViewPagerContent() {
		TAB_NAMES = getResources().getStringArray(R.array.tab_name);

		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);

		// A limit of 3 keeps neighbouring tabs alive, so broadcasts can still reach the downloads
		// and library fragments while they are off screen.
		mPager.setOffscreenPageLimit(3);
		mAdapter = new ContentPagerAdapter(this.getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		mIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						// Closes the search tab's keyboard only when moving away from page 0; for
						// example 0 to 1 closes it, while 1 to 2 does not.
						if (mCurrentPage == 0 && position != mCurrentPage) {
							SearchFragment fragSearch = (SearchFragment) getFragment(0);
							if (fragSearch != null) {
								fragSearch.closeKeyboard();
							}
						}
						mCurrentPage = position;
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
	}

	/**
	 * instantiateItem returns the fragment already attached at that position or creates one
	 * through getItem, so callers' casts rely on the position order set in getItem.
	 */
	public IBaseFragment getFragment(int position) {
		return (IBaseFragment) mAdapter.instantiateItem(mPager, position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The platform ids button1 and button2 serve as menu item ids and are matched again in
		// onOptionsItemSelected.
		menu.add(0, android.R.id.button1, 1, R.string.action_share)
				.setIcon(R.drawable.ic_share)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, android.R.id.button2, 2, R.string.action_about)
				.setIcon(R.drawable.ic_info)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.button1:
			shareThisApp(this);
			break;

		case android.R.id.button2:
			startActivityForResult(new Intent(this,About.class),REQUEST_CODE);
			break;

		// The home item finishes the activity.
		case android.R.id.home:
			finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public static void shareThisApp(Context context) {
		String appName = "Mp3 Downloader";
		// The share string resource is formatted with the app name as first argument and this URL,
		// the Play Store prefix followed by "jaldelia.downloaderpro", as second.
		String appUrl = URL_GOOGLE_PLAY_WEB_APP_PREFIX
				+ "jaldelia.downloaderpro";
		String shareText = context.getResources().getString(
				R.string.pau_about_app_share_content);

		shareText = String.format(shareText, appName, appUrl);
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);

		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		// Wrapped in a chooser so the user picks the target app, titled with the share action
		// string.
		context.startActivity(Intent.createChooser(sendIntent, context
				.getResources().getString(
						R.string.pau_about_app_action_share)));
	}

	@Override
	public void onLibraryChange() {

	}

	@Override
	public void onDownloadsChange() {

	}

	@Override
	public void onSearchChange() {

	}

	/**
	 * Persists the new item first, then adds it to the downloads tab at position 1 when that
	 * fragment exists.
	 */
	@Override
	public void onNewSongDownload(SongItem item) {
		DbManager.getInstance(this).insertOrReplaceItem(item);
		DownloadsFragment fragDownloads = (DownloadsFragment) getFragment(1);
		if (fragDownloads != null) {
			fragDownloads.addNewDownloadItem(item);
		}
	}

	public class ContentPagerAdapter extends FragmentStatePagerAdapter {

		public ContentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return TAB_NAMES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TAB_NAMES[position];
		}

		@Override
		public Fragment getItem(int position) {
			Log.d(TAG, "get Fragment " + position + " @title="
					+ getPageTitle(position));
			// Position 0 is search, 1 is downloads, and every later position is library; each
			// fragment receives its own position.
			return (position == 0 ? SearchFragment.newInstance(position)
					: (position == 1 ? DownloadsFragment.newInstance(position)
							: LibraryFragment.newInstance(position)));
		}
	}

	/**
	 * Registered in onCreate for the download service's action and unregistered in onDestroy; it
	 * runs on the main thread, so it updates fragments directly.
	 */
	public class DownloadServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			// Does nothing unless the action matches and the downloads fragment is available; the
			// item's direct download URL serves as its id.
			if (intent != null
					&& intent.getAction().equals(
							"com.yyxu.download.activities.DownloadService")) {
				DownloadsFragment fragDownloads = (DownloadsFragment) getFragment(1);
				if (fragDownloads != null) {
					int type = intent.getIntExtra("type", -1);
					SongItem item = intent.getParcelableExtra("item");
					String id = "";
					if (item != null) {
						id = item._urlDownloadDirect;
					}
					switch (type) {
					// Type 6 only logs the added item, and only when it has a non-empty URL.
					case 6:
						boolean pause = intent.getBooleanExtra("is_paused",
								false);
						if (!TextUtils.isEmpty(id)) {
							Log.e(TAG, "Download ADD" + ": " + item._name
									+ " @pause:" + pause + " : " + item._singer
									+ " / " + item._album + "\nUrl="
									+ item._urlDownloadDirect);
						}
						break;

					// Type 0 carries progress as a long, narrowed to int; it is logged only on
					// multiples of 30 (0, 30, 60, 90), but the fragment is updated on every
					// broadcast and DbManager is not.
					case 0:
						int progress = (int) intent.getLongExtra(
								"process_progress", 0);
						if (progress % 30 == 0) {
							Log.d(TAG, "Download PROCESS" + ": " + progress
									+ "% > " + item._name + " : " + item._singer
									+ " / " + item._album);
						}
						item._progress = progress;
						fragDownloads.updateSongItem(item);
						break;

					// Type 1 sets progress to 100, stores it, refreshes the downloads tab and
					// passes the item to the library tab.
					case 1:
						Log.e(TAG, "Download COMPLETE" + ": 100%" + " > "
								+ item._name + " : " + item._singer + " / "
								+ item._album);
						item._progress = 100;
						DbManager.getInstance(MainActivity.this)
								.updateItemProgress(item);
						fragDownloads.updateSongItem(item);

						LibraryFragment fragLibrary = (LibraryFragment) getFragment(2);
						if (fragLibrary != null) {
							fragLibrary.onNewDownloadFinish(item);
						}
						break;

					// Clears earlier Croutons so only this notice is visible.
					case 10:
						Crouton.clearCroutonsForActivity(MainActivity.this);
						Crouton.makeText(MainActivity.this,
								"\"" + item._name + "\" is already downloaded",
								Style.CONFIRM).show();
						break;

					// Type 9 marks the item with progress -1, stored in DbManager and shown in the
					// downloads tab.
					case 9:
						Log.d(TAG, "Download ERROR" + ": " + item._name + " : "
								+ item._singer + " / " + item._album);
						item._progress = -1;
						DbManager.getInstance(MainActivity.this)
								.updateItemProgress(item);
						fragDownloads.updateSongItem(item);
						break;
					}
				}
			}
		}
	}

	/**
	 * Only result code 1985 is acted on; the library fragment at position 2 then receives the song
	 * and its list position.
	 */
	public class PlayerServiceReceiver extends ResultReceiver {


		public PlayerServiceReceiver( Handler handler) {
			super(handler);	
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			Log.d(TAG, "PlayerServiceReceiver: @resultCode="+resultCode);
			if(resultCode == 1985)
			{
				LibraryFragment fragLibrary = (LibraryFragment) getFragment(2);
				if (fragLibrary != null)
				{
					SongItem song = resultData.getParcelable("PlayerService.SongItem");
					if(song != null)
					{
						int pos = resultData.getInt("PlayerService.pos_in_list",0);
						int result = resultData.getInt("PlayerService.result",0);
						// The result value picks the callback: 2 stop, 0 play, 1 error, 3 progress
						// read from its own key; other values are ignored, and a missing key
						// defaults to 0, the play branch.
						if(result == 2){
							Log.d(TAG, "PlayerServiceReceiver: RESULT_STOP");
							fragLibrary.onStopPlay(song, pos);
						}else if(result == 0){
							Log.d(TAG, "PlayerServiceReceiver: RESULT_PLAY");
							fragLibrary.onStartPlay(song, pos);
						}else if(result == 1){
							Log.e(TAG, "PlayerServiceReceiver: RESULT_ERROR");
							fragLibrary.onPlayError(song, pos);
						}
						else if(result == 3)
						{
							int progress = resultData.getInt(
									"PlayerService.result.progress", 0);
							Log.d(TAG, "PlayerServiceReceiver: RESULT_PLAY_PROGRESS="+progress);
							fragLibrary.updateSongProgress(progress);
						}

					}
				}
			}
		}

	}
	Intent i;
	AlertDialog alert;
	PendingIntent pintent;
	public int n=0;
	int state;


	Airpush airpush;
	/**
	 * Request code passed when opening the About screen.
	 */
	public static int REQUEST_CODE=1;
}
