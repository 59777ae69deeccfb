/*
 * Main tabbed activity. onCreate sets up the window, starts playback for a viewed link, loads
 * preferences and builds five tabs, each hosting its own activity, then sets up badges, checks the
 * network and starts the ad libraries. It shares itself, its tab host, the preferences and the
 * favorites and playlist tab icons through static fields. The lifecycle callbacks pass pause and
 * configuration changes to the player held by PlaybackManager. They also wrap an analytics session
 * between onStart and onStop and remove the player notification on destroy.
 */
package com.ralnoren.downplay;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.badgetabs.BadgeController;
import com.badgetabs.BadgeTabWidget;
import com.flurry.android.FlurryAgent;
import com.inmobi.commons.InMobi;
import com.ironsource.mobilcore.MobileCore;
import com.belnoro.core.ActivityRegistry;
import com.belnoro.core.PlaybackManager;
import com.belnoro.customradio.StreamingMediaPlayer;
import com.vungle.sdk.VunglePub;

/**
 * @category Main Activity containing tabs and handling global events
 */
	public class TabActivityPlayTube extends TabActivity
	{
		
	/**
	 * Set in initPreferences during onCreate, so it is null until the activity has been created
	 * once.
	 */
	public static SharedPreferences preferences;

	public static int playbackMode = 1;

	/**
	 * Filled by createTabView when the matching tab is built, and left null otherwise.
	 */
	static ImageView playlistIcon;
	static ImageView favoritesIcon;

	/**
	 * Set by setupTabHost. currentTabHost returns null before that runs.
	 */
	private static TabHost tabHost;

	/**
	 * Assigned in onCreate before any tab is added, because createTabView reads localized labels
	 * through it.
	 */
	public static TabActivityPlayTube instance;

	// playlists
	public static String playlistsFeedUrl = "https://gdata.youtube.com/feeds/api/users/default/playlists?v=2&alt=jsonc";

	// Subscribed Channels
	public static String subscriptionsFeedUrl = "https://gdata.youtube.com/feeds/api/users/default/subscriptions";

	
	public static String subscriptionsV2FeedUrl = "https://gdata.youtube.com/feeds/api/users/default/subscriptions?v=2";
	
	// User's playlist feed
	public static String userPlaylistsFeedUrl = "https://gdata.youtube.com/feeds/api/users/default/playlists/";
	public static String playlistFeedUrl = "https://gdata.youtube.com/feeds/api/playlists/";

	private void initMobileCore() {

		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.ALL_UNITS);
		MobileCore.showOfferWall(this, null);

	}
	
	/**
	 * Inflates one tab indicator and picks a special case by comparing the label with localized
	 * strings, so the label text decides the styling. The playlist and now-playing icons shrink by
	 * a factor of 1.1, and the lost height is added as a bottom margin so the overall height stays
	 * the same. For example, a height of 110 becomes 100 with a bottom margin of 10.
	 */
	private static View createTabView(final Context context, final String text, int tabIconId) 
	{
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		if (text.equals(instance.getString(R.string.tab_favorites))) 
		{
			favoritesIcon = (ImageView) view.findViewById(R.id.tabsIcon);
		}

		if (text.equals(instance.getString(R.string.tab_playlist))) 
		{
			playlistIcon = (ImageView) view.findViewById(R.id.tabsIcon);
			ViewGroup.LayoutParams params = playlistIcon.getLayoutParams();
			double diff = params.height - params.height / 1.1;
			params.height = (int) (params.height / 1.1);
			params.width = (int) (params.width / 1.1);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					params.width, params.height); // width,height
			param.setMargins(0, 0, 0, (int) diff);
			playlistIcon.setLayoutParams(param);

		}

		if (text.equals(instance.getString(R.string.tab_nowplaying))) 
		{
			ImageView nowPlayingIcon = (ImageView) view.findViewById(R.id.tabsIcon);
			ViewGroup.LayoutParams params = nowPlayingIcon.getLayoutParams();
			double diff = params.height - params.height / 1.1;
			params.height = (int) (params.height / 1.1);
			params.width = (int) (params.width / 1.1);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					params.width, params.height); // width,height
			param.setMargins(0, 0, 0, (int) diff);
			nowPlayingIcon.setLayoutParams(param);
		}

		
		// Looks up the same icon view again, so the resized icons also get their image here.
		ImageView tabIcon = (ImageView) view.findViewById(R.id.tabsIcon);
		tabIcon.setImageResource(tabIconId);
		return view;
	}

	public static TabHost currentTabHost() 
	{
		return tabHost;
	}

	// Adds a tab to the UI (defined within the current activity)
	private void addTab(View currentView, String tag, Intent intent, int icon) {
	    // The label doubles as the tab tag, so later lookups by tag must pass the same localized
	    // string.
	    final View tabIndicator = createTabView(tabHost.getContext(), tag, icon);

        // Each tab gets its own copy of the intent.
        final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabIndicator).setContent(new Intent(intent));	
        tabHost.addTab(tabSpec);	
	}

	public static TabActivityPlayTube getInstance() 
	{
		return instance;
	}

	/**
	 * Some initialization methods
	 */
	private void setupTabHost() 
	{
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
	}
	private void initPreferences()
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		StreamingMediaPlayer.mediaType = 1;
	}
	
	private void handleViewIntent()
	{
		
	    // This runs before the tab host exists, so playback of a viewed link starts before any tab
	    // is built.
	    Intent intent = getIntent();
	    final String action = intent.getAction();
	    if(Intent.ACTION_VIEW.equals(action))
	    {
	    	
	    	final Uri data = intent.getData();
	    	if(data != null)
	    	{
	    		// The video id is the "v" parameter of a watch link, wherever it stands, or the path
	    		// of a short youtu.be link; without either, nothing is played.
	    		String videoId = data.getQueryParameter("v");
	    		if(videoId == null && "youtu.be".equals(data.getHost()))
	    			videoId = data.getLastPathSegment();
	    		if(videoId != null)
	    		{
	    			// The flag is set before playVideo, so the player can tell that this playback
	    			// came from an external link.
	    			PlaybackManager.getInstance().openedFromIntent = true;
	    			PlaybackManager.getInstance().playVideo(videoId);
	    		}
	    	}
	    }	    
	}
	/**
	 * Initialize all scripts and libraries here
	 */
	private void initInMobi()
	{
		InMobi.initialize(this, "YOUR_INMOBI_APP_ID");
	}
	
	private void checkNetwork()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network only a toast is shown, and startup continues.
		if(info == null)
		{
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Adjusts the badge at index 1 by one and never takes it below zero. Any exception from the
	 * badge controller is ignored.
	 */
	public void updateBadge(boolean isIncrement)
	{
		if(isIncrement)
		{
			try
			{
			int badgeCount = BadgeController.getInstance().getBadgeCount(1);
			BadgeController.getInstance().setBadgeCount(badgeCount + 1, 1);
			}catch(Exception e)
			{
				
			}
		} 
		else
		{
			try
			{
			int badgeCount = BadgeController.getInstance().getBadgeCount(1);
			if(badgeCount>0)
			BadgeController.getInstance().setBadgeCount(badgeCount - 1, 1);
			}catch(Exception e)
			{
				
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Passes the change on only when a player exists.
		if(PlaybackManager.getInstance().getPlayer() != null)
			PlaybackManager.getInstance().getPlayer().onConfigurationChanged(newConfig);
	}
	/**
	 * Main entry-point for the application. This also stores any static data.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		
		
		// Makes the hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		handleViewIntent();
		initPreferences();
		setupTabHost();
		
		instance = this;
		ActivityRegistry.register(instance);
		
		addTab(new TextView(this),  getString(R.string.tab_search), new Intent(this, ActivitySearch.class), R.drawable.ic_tab_search);
		addTab(new TextView(this),  getString(R.string.tab_favorites), new Intent(this, ActivityFavorite.class), R.drawable.ic_tab_favorite);
		addTab(new TextView(this),  getString(R.string.tab_history), new Intent(this, ActivityHistory.class), R.drawable.ic_tab_history);
		addTab(new TextView(this),  getString(R.string.tab_playlist),new Intent(this, ActivityPlaylist.class), R.drawable.ic_tab_playlist);
		addTab(new TextView(this),  getString(R.string.tab_nowplaying), new Intent(this, ActivityNowPlaying.class), R.drawable.ic_tab_now_playing);
		
		// The layout's tab widget must be a BadgeTabWidget, or this cast fails. It runs after all
		// tabs have been added.
		BadgeController.init((BadgeTabWidget) (findViewById(android.R.id.tabs)));
		new StartupTask(this);
		checkNetwork();
		initMobileCore();
		initInMobi();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		try
		{
		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// This removes the player's notification, and any error is ignored.
		notificationManager.cancel(StreamingMediaPlayer.NOTIFICATION_ID);	
		}catch(Exception e)
		{
			
		}
	}

	
	
	
	@Override
	public void onPause() 
	{
		super.onPause();
		try
		{
		// ignoreNextPause is a one-shot flag that skips a single pause and is then cleared.
		if(AppConfig.ignoreNextPause)
		{
			AppConfig.ignoreNextPause = false;
		}
		else if(PlaybackManager.keepPlayingOnPause)
		{
			PlaybackManager.keepPlayingOnPause = false;
			PlaybackManager.getInstance().getPlayer().setKeepPlaying(true);
		}
		else
		{
		
			// With background playback off, the now-playing tab is brought forward before the
			// player is told the host paused.
			if(PlaybackManager.getInstance().backgroundPlayback)
			{
				PlaybackManager.getInstance().getPlayer().onHostPaused();
			}else
			{
				currentTabHost().setCurrentTabByTag(getString(R.string.tab_nowplaying));
				PlaybackManager.getInstance().getPlayer().onHostPaused();				
			}
		}
		}catch(Exception e)
		{
			
		}
		
		// Runs outside the try, so the ad library is paused even when the player handling throws.
		VunglePub.onPause();
		
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		VunglePub.onResume();
	}
	@Override
	protected void onStart() 
	{
		// All the Flurry Code to start Session
		super.onStart();
		FlurryAgent.onStartSession(this, AppConfig.flurryApiKey);
	}

	@Override
	protected void onStop() 
	{
	   super.onStop();
	   // Closes the session opened in onStart, so each start and stop pair forms one analytics
	   // session.
	   FlurryAgent.onEndSession(this);
	}
}
