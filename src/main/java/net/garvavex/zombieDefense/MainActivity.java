/*
 * Hosts the whole game in one activity: each screen is a child view group of the main layout, and
 * this class swaps them with slide or fade animations while tracking the active one in
 * m_currentScreen. Full screens (start, stage, level, game, comics) replace one another, while the
 * armory, talents and store slide up as overlays without changing m_currentScreen, so several
 * checks look at overlay visibility instead. Startup parses XML content, and onLoaded then reveals
 * the start screen. Player progress lives in a Player object that loadPreferences fills and
 * savePreferences writes back to shared preferences after purchases and level results. In-app
 * purchases are requested through BillingService and credited when the observer reports the
 * matching product as purchased.
 */
package net.garvavex.zombieDefense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lanlatix.cowboyjed.BuildSettings;
import com.lanlatix.cowboyjed.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garvavex.zombieDefense.billing.BillingService;
import net.garvavex.zombieDefense.billing.Consts;
import net.garvavex.zombieDefense.billing.PurchaseData;
import net.garvavex.zombieDefense.billing.PurchaseObserver;
import net.garvavex.zombieDefense.billing.ResponseHandler;
import net.garvavex.zombieDefense.businessLogic.LevelHistory;
import net.garvavex.zombieDefense.businessLogic.Player;
import net.garvavex.zombieDefense.content.ContentManager;
import net.garvavex.zombieDefense.content.LevelTemplate;
import net.garvavex.zombieDefense.content.StageTemplate;
import net.garvavex.zombieDefense.content.TalentTemplate;
import net.garvavex.zombieDefense.content.WeaponTemplate;
import net.garvavex.zombieDefense.ui.TextureManager;

/**
 * Listens only to the start screen buttons; the other screens reach this activity through public
 * callbacks such as onStageSelect, onLevelSelect and onBack.
 */
@SuppressLint("UseSparseArrays")
public class MainActivity extends Activity implements View.OnClickListener {	    
    /**
     * onCreate sets this to true when the reported SDK level is 5 or lower, or when that level
     * can't be parsed, and in that case sound setup is skipped. It is static, so other classes can
     * read it without an instance.
     */
    public static boolean IsLegacyOS = true;
    
	/**
	 * The comics, game, stage select and level select controllers are created in onCreate; the
	 * armory, talents and store controllers start null and are built only when first shown.
	 */
	private ComicsScreen m_comicsScreen;	
	private LevelSelectScreen m_levelSelectScreen;
	private StageSelectScreen m_stageSelectScreen;
	private ArmoryScreen m_armoryScreen;
	private TalentsScreen m_talentsScreen;
	private StoreScreen m_storeScreen;
	private GameScreen m_gameScreen;
	
	/**
	 * Set to this in onCreate, and used by the purchase observer for its toast.
	 */
	private Context m_context;
	private Player m_player;
		
	/**
	 * View id of the full screen now shown. onCreate sets it to the game screen, which holds the
	 * loading image until onLoaded switches to the start screen; overlays never change it.
	 */
	private int m_currentScreen;
	/**
	 * Taken from the game screen, so levels and menus read the same parsed content.
	 */
	private ContentManager m_contentManager;
	
	/**
	 * Filled once in onCreate; its pixel sizes drive button scaling, backgrounds and level
	 * creation.
	 */
	private DisplayMetrics m_displayMetrics;
	
	/**
	 * Stays false until onLoaded runs; while it is false, initMusic picks menu music.
	 */
	private boolean m_loaded;
	
	/**
	 * Result of the billing check at startup, as reported by isStoreAvailable; purchase checks
	 * billing again on every call.
	 */
	private boolean m_billingWorking;	
	private BillingService m_billingService;
	private PurchaseObserver m_purchaseObserver;
	private Handler m_observerHandler;
	/**
	 * Maps store button view ids to products; the observer searches the same entries by product
	 * id.
	 */
	private Map<Integer, PurchaseData> m_inApps;
	
	/**
	 * Receives billing callbacks on m_observerHandler. Only a PURCHASED state change alters player
	 * data; the other callbacks just log.
	 */
	private class ZombiePurchaseObserver extends PurchaseObserver {
		public ZombiePurchaseObserver(Handler handler) {
			super(MainActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			Log.i(LOG_TAG, "Billing supported: " + supported);
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			Log.i(LOG_TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			// Scans the product table for the reported id. The first match adds its coins and
			// crystals to the player, saves and returns, so an id that matches nothing falls
			// through to the error log.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				for (PurchaseData data : m_inApps.values()) {
					if (data.getId().equals(itemId)) {					
						m_player.setCash(m_player.getCash() + data.getCoins());
						m_player.setCrystals(m_player.getCrystals() + data.getCrystals());
						// A partial save is enough here, because only cash and crystals changed.
						savePreferences(false);
						Toast.makeText(m_context, "Purchase completed", Toast.LENGTH_SHORT).show();						
						return;
					}
				}
				
				Log.e(LOG_TAG, "!!!! Purchased unknown item " + itemId);
			}
		}

		/**
		 * Only logs whether the request was sent; the player is credited later, in
		 * onPurchaseStateChange.
		 */
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			Log.d(LOG_TAG, request.mProductId + ": " + responseCode);
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(LOG_TAG, "purchase was successfully sent to server");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i(LOG_TAG, "user canceled purchase");
			} else {
				Log.i(LOG_TAG, "purchase failed");
			}
		}

		/**
		 * Only logs the outcome; no player data is changed here.
		 */
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.d(LOG_TAG, "completed RestoreTransactions request");
			} else {
				Log.d(LOG_TAG, "RestoreTransactions error: " + responseCode);
			}
		}
	}
	
	/**
	 * Returns the resource helper created in onCreate; it is null before onCreate runs.
	 */
	public CustomResources getCustomResources() {
		return m_customResourses;
	}
	
	private CustomResources m_customResourses;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Display metrics are read first, because the image cache, the scaling ratios and the game
		// screen all depend on them.
		m_displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m_displayMetrics);
		
		Utils.initCache(this, m_displayMetrics);
		
		m_customResourses = new CustomResources(this);
		
		Log.d(LOG_TAG, "OnCreate called, saved state " + savedInstanceState);
		if (m_currentScreen != 0) {
			switchScreen(R.id.start_screen, true);
			return;
		}
		
		// Starts at 3, so an SDK string that can't be parsed counts as a legacy OS.
		int sdkVersion = 3;
		try {
			sdkVersion = Integer.parseInt(Build.VERSION.SDK);			
		}
		catch (Exception ex) {
			// nothing
		}

		// For example, SDK 4 gives true and SDK 8 gives false.
		IsLegacyOS = sdkVersion <= 5;
		
		m_loaded = false;
		// Sound and music setup runs on its own thread so it doesn't delay the layout. m_loaded is
		// still false here, so initMusic picks the menu track.
		new Thread() {
			@Override
			public void run() {				
				if (IsLegacyOS || !GameSound.init(MainActivity.this)) {
					Log.e(LOG_TAG, "Failed to init sound. Running in silent mode");
				}				
				else {					
					// Makes the hardware volume keys adjust the music stream.
					MainActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				}
				
				initMusic();				
			}
		}.start();
		
		setContentView(R.layout.main);
		m_context = this;
			
		// Must be set up before any screen change, because switchScreen and the overlay methods
		// call BuildSettings.ShowAd.
		BuildSettings.Init(this);
		
		// Created on the UI thread, so observer callbacks posted through it run there.
		m_observerHandler = new Handler();
        m_purchaseObserver = new ZombiePurchaseObserver(m_observerHandler);
        m_billingService = new BillingService();
        m_billingService.setContext(this);
        		
		// Keys are the store button ids that purchase receives.
		m_inApps = new HashMap<Integer, PurchaseData>();
		m_inApps.put(R.id.buy_crystal_50, new PurchaseData("com.lanlatix.cowboyjedgofree.crystals_50", 0, 50, 0.99));
		m_inApps.put(R.id.buy_crystal_125, new PurchaseData("com.lanlatix.cowboyjedgofree.crystals_125", 0, 125, 1.99));
		m_inApps.put(R.id.buy_crystal_400, new PurchaseData("com.lanlatix.cowboyjedgofree.crystals_400", 0, 500, 4.99));
		m_inApps.put(R.id.buy_money_10000, new PurchaseData("com.lanlatix.cowboyjedgofree.money_10000", 10000, 0, 0.99));
		m_inApps.put(R.id.buy_money_25000, new PurchaseData("com.lanlatix.cowboyjedgofree.money_25000", 25000, 0, 1.99));
		m_inApps.put(R.id.buy_money_75000, new PurchaseData("com.lanlatix.cowboyjedgofree.money_75000", 75000, 0, 4.99));
		
		ResponseHandler.register(m_purchaseObserver);        
        
        m_billingWorking = m_billingService.checkBillingSupported("inapp");
        
        // Scale factor against a 1600-pixel reference width; an 800-pixel-wide display gives 0.5.
        // The comics screen uses the system density instead.
        float density = m_displayMetrics.widthPixels / 1600.0f;
        Window window = getWindow();
        // A 16-bit pixel format with dithering; the keep-screen-on flag stops the display from
        // sleeping during play.
        window.setFormat(PixelFormat.RGB_565);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		// The game screen shows the loading image as its background until onLoaded clears it.
		m_gameScreen = new GameScreen(this, (ViewGroup)findViewById(R.id.game_screen), density);
		m_contentManager = m_gameScreen.getContentManager();		
		m_gameScreen.setBackground(m_displayMetrics.widthPixels, m_displayMetrics.heightPixels, R.drawable.loading);
		
        m_comicsScreen = new ComicsScreen(this, (ViewGroup)findViewById(R.id.comics_screen), m_displayMetrics.density);
		
		m_player = new Player();
		
		// Must follow the creation of Player, because it fills that object with saved progress.
		loadPreferences();
		
		// Buttons are sized against a 600-pixel reference width: on a 1200-pixel display the ratio
		// is 2, so the start button becomes 440 by 280 pixels.
		float ratio = m_displayMetrics.widthPixels / 600.0f;
		View stageButton = findViewById(R.id.start_button);
		View armoryButton = findViewById(R.id.armory_button);
		View extrasButton = findViewById(R.id.extra_button);
		View fbButton = findViewById(R.id.fb_button);
		View twitterButton = findViewById(R.id.twit_button);
		View mailButton = findViewById(R.id.mail_button);
		
		Utils.setDimensions(stageButton, 220 * ratio, 140 * ratio);
		Utils.setDimensions(armoryButton, 220 * ratio, 96 * ratio);
		Utils.setDimensions(extrasButton, 220 * ratio, 132 * ratio);
		Utils.setDimensions(fbButton, 48 * ratio, 48 * ratio);
		Utils.setDimensions(twitterButton, 48 * ratio, 48 * ratio);
		Utils.setDimensions(mailButton, 48 * ratio, 48 * ratio);
		
		stageButton.setOnClickListener(this);
		armoryButton.setOnClickListener(this);
		extrasButton.setOnClickListener(this);
		fbButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		mailButton.setOnClickListener(this);
		
		// Marks the loading screen as current, so the first switchScreen call from onLoaded hides
		// it.
		m_currentScreen = R.id.game_screen;
		
		m_stageSelectScreen = new StageSelectScreen(this, (ViewGroup)findViewById(R.id.stage_screen));		
		m_levelSelectScreen = new LevelSelectScreen(this, (ViewGroup)findViewById(R.id.level_screen));
		
		Log.d(LOG_TAG, "Running on device with " + Runtime.getRuntime().maxMemory() + " max memory. " +
				"Memory free " + Runtime.getRuntime().freeMemory() + ", " + 
				"native heap " + Debug.getNativeHeapSize() + ", " + 
				"native heap used " + Debug.getNativeHeapAllocatedSize());
	}
	
	public boolean isStoreAvailable() {
		return m_billingWorking;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session, which onStop closes.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
        // Paired with the unregister call in onStop, so the observer receives callbacks again
        // after the activity restarts.
        ResponseHandler.register(m_purchaseObserver);
	}
	
	/**
	 * Parses talents, then effects, then stage data from assets; the talents and data files come
	 * from the language folder named by R.string.lang. It then loads the texture atlas and calls
	 * onLoaded. Any exception along the way finishes the activity through onProblem.
	 */
	public void init() {
	    try {
	    	String xmlString = null;
	    	long time = System.currentTimeMillis();
	    	
	    	m_contentManager.parseXml(Utils.loadXmlAsset(m_context, getString(R.string.lang) + "/talents.xml"));
	    	m_contentManager.parseXml(Utils.loadXmlAsset(m_context, "effects.xml"));

	    	if (xmlString != null && xmlString.length() != 16927 && m_contentManager.parseXml(xmlString)) {
	    	    Log.d(LOG_TAG, "Loaded data from URL");
	    	}
	    	else {
				m_contentManager.parseXml(Utils.loadXmlAsset(m_context, getString(R.string.lang) + "/data.xml"));
				Log.d(LOG_TAG, "Loaded internal data");
	    	}
	    		    	
	    	Log.d(LOG_TAG, "XML loading took " + (System.currentTimeMillis() - time));
	    	
	    	TextureManager.loadAtlasTexture();
	    	
	    	onLoaded();
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
            onProblem();
	    }		
	}
	
	/**
	 * Fills m_player from the preferences file named after the package. A fresh install gets 1000
	 * cash, 5 crystals and hand_gun as the active weapon.
	 */
	private void loadPreferences() {
	    try {
			SharedPreferences pref = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);	        	       
            m_player.setKills(pref.getInt("kills", 0));
            m_player.setCash(pref.getInt("cash", 1000));
            m_player.setCrystals(pref.getInt("crystals", 5));
			
            GameSound.setEnabled(pref.getBoolean("use_sound", true));
			GameSound.setMusicEnabled(pref.getBoolean("use_music", true));
            
            Log.d(LOG_TAG, "Weapons string: " + pref.getString("weapons", ""));
            // Weapons are stored as ids joined by '|'. Splitting an empty string gives one empty
            // entry, which the length check skips.
            String[] weapons = pref.getString("weapons", "").split("\\|");
                        
            for (String weapon : weapons) {
                if (weapon != null && weapon.length() > 0) {
                    m_player.addWeapon(weapon);
                }
            }
        
            m_player.setActiveWeapon(pref.getString("weapon", "hand_gun"));
                        
            // Each key that starts with stage_ holds one stage's history. The six-character prefix
            // is cut off, so stage_2 gives stage id 2.
            for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
                if (entry.getKey().startsWith("stage_")) {                    
                    String stageId = entry.getKey().substring(6);
                    // A malformed entry stops parsing for that stage only; levels read before it
                    // stay added.
                    try {
                        Log.d(LOG_TAG, "Stage " + stageId + " string: " + entry.getValue());
                        String[] data = entry.getValue().toString().split("\\|");
                        
                        // each level is stored as id:completedResult:kills:cash
                        for (int i = 0; i < data.length; i++) {
                            String[] levelData = data[i].split(":");                            
                            
                            // Fields are reordered to match the call: "5:3:40:200" adds level 5
                            // with 40 kills, 200 cash and result 3.
                            m_player.addLevelHistory(stageId, 
                                                     levelData[0], 
                                                     Integer.parseInt(levelData[2]),
                                                     Integer.parseInt(levelData[3]),
                                                     Integer.parseInt(levelData[1]));                            
                        }
                    }
                    catch (Exception ex) {
                        Log.w(LOG_TAG, "Invalid stage data " + ex + ": " + entry.getValue());
                    }
                }
            }
            
            // Talents are stored as id:level pairs joined by '|'. A bad pair is logged and
            // skipped; an empty string yields one entry with no level, which is handled the same
            // way.
            String[] talentsData = pref.getString("talents", "").split("\\|");
            
            for (String talentData : talentsData) {
                try {
                    String[] data = talentData.split(":");
                    m_player.addTalent(data[0], Integer.parseInt(data[1]));
                }
                catch (Exception ex) {
                    Log.w(LOG_TAG, "Invalid talent data " + ex + ": " + talentData);
                }
            }
        }
	    catch (Exception ex) {
            // After a failure here, whatever was loaded before it is kept.
            ex.printStackTrace();
        }
	    
        // Ensures at least one owned weapon, even after an empty or failed load.
        if (m_player.getWeapons().size() == 0) {
            m_player.addWeapon("hand_gun");
        }
        
		Log.d(LOG_TAG, "Loaded player level " + m_player.getLevel() + ", " +
		      "stars " + m_player.getStars() + ", " +
			  "cash " + m_player.getCash() + ", " +
			  "kills " + m_player.getKills());
	}
	
	/**
	 * A partial save writes only the counters, the sound flags and the active weapon. fullSave
	 * also writes owned weapons, per-stage level history and talents, using the '|' and ':'
	 * formats that loadPreferences parses.
	 */
	public void savePreferences(boolean fullSave) {
	    try {
		    SharedPreferences pref = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			
			editor.putInt("kills", m_player.getKills());
			editor.putInt("cash", m_player.getCash());
			editor.putInt("crystals", m_player.getCrystals());
			editor.putBoolean("use_sound", GameSound.isEnabled());
            editor.putBoolean("use_music", GameSound.isMusicEnabled());            
			editor.putString("weapon", m_player.getActiveWeapon());			
		
			if (fullSave) {
	            StringBuilder weaponsString = new StringBuilder();
	            for (int i = 0; i < m_player.getWeapons().size(); i++) {
	                weaponsString.append(m_player.getWeapons().get(i));
	                weaponsString.append('|');
	            }
	            
                // Drops the trailing '|'; loadPreferences has already made the weapon list
                // non-empty.
                editor.putString("weapons", weaponsString.substring(0, weaponsString.length() - 1));
	        
	            for (Map.Entry<String, Map<String, LevelHistory>> entry : m_player.getHistoryRecord().entrySet()) {
	                StringBuilder levelData = new StringBuilder();
	                
	                for (Map.Entry<String, LevelHistory> levelEntry : entry.getValue().entrySet()) {
	                    LevelHistory history = levelEntry.getValue();
	                    levelData.append(history.getLevelId());
	                    levelData.append(':');
	                    levelData.append(history.getCompletedResult());
	                    levelData.append(':');
	                    levelData.append(history.getKills());
	                    levelData.append(':');
	                    levelData.append(history.getCash());
	                    levelData.append('|');
	                }
	                
	                // One key per stage; for example, two levels give "1:3:40:200|2:1:12:80" under
	                // stage_ followed by the stage id.
	                editor.putString("stage_" + entry.getKey(), levelData.substring(0, levelData.length() - 1));
	            }
	            
	            StringBuilder talents = new StringBuilder();
	                
	            for (Map.Entry<String, Integer> talentEntry : m_player.getTalentRecord().entrySet()) {	                
	                talents.append(talentEntry.getKey());
	                talents.append(':');
	                talents.append(talentEntry.getValue());
	                talents.append('|');
	            }
	            
	            // The talents key is written only when at least one talent is recorded.
	            if (talents.length() > 0) {
	                editor.putString("talents", talents.substring(0, talents.length() - 1));
	            }
			}
			
            editor.commit();           
		}
	    catch (Exception ex) {
            // An exception before this point skips commit, so none of this call's values are
            // stored.
            ex.printStackTrace();
        }
	}
	
	/**
	 * Runs only after content parsing succeeds, because the stage list needs the parsed stages.
	 */
	private void onLoaded() {
		m_loaded = true;
		
		m_stageSelectScreen.init(m_player, m_contentManager.getStages());
        switchScreen(R.id.start_screen, true); 
		
		// After 500 ms, once the start screen slide has begun, clears the loading background by
		// passing resource 0.
		findViewById(m_currentScreen).postDelayed(new Runnable() {
			@Override
			public void run() {
				m_gameScreen.setBackground(m_displayMetrics.widthPixels, m_displayMetrics.heightPixels, 0);
			
				Log.d(LOG_TAG, "Running on device with " + Runtime.getRuntime().maxMemory() + " max memory. " +
						"Memory free " + Runtime.getRuntime().freeMemory() + ", " + 
						"native heap " + Debug.getNativeHeapSize() + ", " + 
						"native heap used " + Debug.getNativeHeapAllocatedSize());
			}
		}, 500);
	}
	
	private void onProblem() {
		finish();
	}	
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	
		// Called before the container checks below. Each overlay method rebuilds its controller
		// whenever its container has no children.
		LowMemoryManager.onLowMemory();		
		
		// drop screens whose views have already been released
		if (m_armoryScreen != null) {
		    if (((ViewGroup)findViewById(R.id.armory_screen)).getChildCount() == 0) {
	            m_armoryScreen = null;
	        }
		}
		
		if (m_talentsScreen != null) {
		    if (((ViewGroup)findViewById(R.id.talents_screen)).getChildCount() == 0) {
		        m_talentsScreen = null;
		    }
		}
		
		if (m_storeScreen != null) {
            if (((ViewGroup)findViewById(R.id.store_screen)).getChildCount() == 0) {
                m_storeScreen = null;
            }
        }
	}
	
	/**
	 * Game music plays only when content is loaded, the game screen is current and no overlay
	 * covers it; otherwise menu music plays. The track cycles through four by numeric level id:
	 * level 6 gives 6 % 4 = 2, which plays music_z3. A null or non-numeric id counts as 0 and
	 * plays music_z1.
	 */
	public void initMusic() {
	    if (m_loaded && m_currentScreen == R.id.game_screen && findViewById(R.id.armory_screen).getVisibility() == View.GONE &&
	            findViewById(R.id.talents_screen).getVisibility() == View.GONE && findViewById(R.id.store_screen).getVisibility() == View.GONE) {
    	    String levelId = m_gameScreen.getLevelId();
    	    
    		int num = 0;
    		if (levelId == null) {
    			num = 0;
    		}
    		else {
    			try {
    				num = Integer.parseInt(levelId);
    			}
    			catch (Exception ex) {
    				ex.printStackTrace();
    			}
    		}
    		
    		switch (num % 4) {
    		case 0:
    			GameSound.setMusic(this, R.raw.music_z1);
    			break;
    		case 1:
    			GameSound.setMusic(this, R.raw.music_z2);
    			break;
    		case 2:
    			GameSound.setMusic(this, R.raw.music_z3);
    			break;
    		case 3:
    			GameSound.setMusic(this, R.raw.music_z4);
    			break;			
    		}
	    }
	    else {
	        GameSound.setMusic(this, R.raw.music_menu);	        
	    }
	}
	
	@Override
	public void onClick(View view) {	    
	    GameSound.playSound(this, "click1");
	    
		// The social buttons open external apps through a chooser. The mail button fills in the
		// app name as the subject and an HTML-formatted greeting as the body.
		switch (view.getId()) {
		case R.id.start_button:
			switchScreen(R.id.stage_screen, true);
			break;
			
		case R.id.armory_button:
			onShowArmory();
			break;
			
		case R.id.extra_button:
			onShowTalents();
			break;
			
		case R.id.fb_button:
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/pages/Example-Game/000000000000000")), "View FaceBook page"));			
			break;
			
		case R.id.twit_button:
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/ExampleStudio")), "View twitter"));			
			break;
			
		case R.id.mail_button:
            Intent mailer = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@studio.example", null));
            mailer.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            StringBuilder text = new StringBuilder();
            text.append("<p>");
            text.append("Hello, Example Studio!");
            text.append("</p>");            
            mailer.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text.toString()));
            startActivity(Intent.createChooser(mailer, "Send email"));
						
			break;
		}
	}
		
	/**
	 * Replaces the current full screen with screenId. Going forward, the new screen slides in from
	 * the right and the old one slides out to the left; going back mirrors this. Asking for the
	 * current screen does nothing.
	 */
	private void switchScreen(int screenId, boolean forward) {
		if (m_currentScreen == screenId) {
			return;
		}		
		
		View current = findViewById(m_currentScreen);
		View screen = findViewById(screenId);
		
		Animation anim;
	    
		anim = AnimationUtils.loadAnimation(this, forward ? R.anim.slide_in_right : R.anim.slide_in_left);
		screen.startAnimation(anim);
		screen.setVisibility(View.VISIBLE);
		
		if (current != null) {
		    anim = AnimationUtils.loadAnimation(this, forward ? R.anim.slide_out_left : R.anim.slide_out_right);
		    current.startAnimation(anim);
		    current.setVisibility(View.GONE);
		    
		    // Leaving the game screen notifies it through onHide before the current id changes.
		    if (m_currentScreen == R.id.game_screen) {
		        m_gameScreen.onHide();
		    }
		}
		
		// Updated before initMusic, so the music choice sees the new screen.
		m_currentScreen = screenId;	 
		initMusic();
		
		// Each screen sets its own ad visibility; the selection screens also refresh their
		// contents, and the game screen is told it is shown.
		switch (m_currentScreen) {
		case R.id.start_screen:
		    BuildSettings.ShowAd(true, true, false);
			break;
			
		case R.id.stage_screen:		    
			BuildSettings.ShowAd(true, false, false);
			m_stageSelectScreen.invalidate();
			break;
			
		case R.id.level_screen:		    
			BuildSettings.ShowAd(true, false, false);
			m_levelSelectScreen.invalidate();
			break;
			
		case R.id.game_screen:			
			BuildSettings.ShowAd(true, true, true);
			m_gameScreen.onShow();
			break;
		}
	}
	
	/**
	 * Slides the armory overlay up over the current screen, or back down off it, without changing
	 * m_currentScreen.
	 */
	private void showArmoryScreen(boolean show) {
	    View from = findViewById(m_currentScreen);
	    
	    // When hiding, a talents overlay still visible underneath is revealed instead of the main
	    // screen.
	    if (!show) {
	        if (findViewById(R.id.talents_screen).getVisibility() == View.VISIBLE) {
	            from = findViewById(R.id.talents_screen);
	        }
	    }
	    
	    View to = findViewById(R.id.armory_screen);
	    Animation anim;
	    
	    if (show) {
	        BuildSettings.ShowAd(false, true, true);	    
	         // Builds the controller on first use, or again after its views were released.
	         if (m_armoryScreen == null || ((ViewGroup)findViewById(R.id.armory_screen)).getChildCount() == 0) {
		        m_armoryScreen = new ArmoryScreen(this, (ViewGroup)findViewById(R.id.armory_screen));
		        m_armoryScreen.init(m_player, m_contentManager.getWeapons());
		    }
	    }
	    
	    anim = AnimationUtils.loadAnimation(this, show ? R.anim.slide_in_bottom : R.anim.slide_out_bottom);
        to.startAnimation(anim);        
        to.setVisibility(show ? View.VISIBLE : View.GONE);
        
        anim = AnimationUtils.loadAnimation(this, show ? R.anim.slide_out_top : R.anim.slide_in_top);
        from.startAnimation(anim);
        from.setVisibility(show ? View.GONE : View.VISIBLE);
	    
	    if (show) {
	    	// Tells the armory whether it was opened during a game.
	    	m_armoryScreen.invalidate(m_currentScreen == R.id.game_screen);
	    }

	    initMusic();
	}
	
	/**
	 * Works like the armory overlay. When hiding, talents is checked last, so it wins over armory
	 * as the view to reveal.
	 */
	private void showStoreScreen(boolean show) {
        View from = findViewById(m_currentScreen);
        
        if (!show) {
            if (findViewById(R.id.armory_screen).getVisibility() == View.VISIBLE) {
                from = findViewById(R.id.armory_screen);
            }
            if (findViewById(R.id.talents_screen).getVisibility() == View.VISIBLE) {
                from = findViewById(R.id.talents_screen);
            }
        }
        
        View to = findViewById(R.id.store_screen);
        Animation anim;
        
        if (show) {
            BuildSettings.ShowAd(false, true, true);            
             if (m_storeScreen == null || ((ViewGroup)findViewById(R.id.store_screen)).getChildCount() == 0) {
                m_storeScreen = new StoreScreen(this, (ViewGroup)findViewById(R.id.store_screen));
                m_storeScreen.init(m_player);
            }
        }
        
        anim = AnimationUtils.loadAnimation(this, show ? R.anim.slide_in_bottom : R.anim.slide_out_bottom);
        to.startAnimation(anim);        
        to.setVisibility(show ? View.VISIBLE : View.GONE);
        
        anim = AnimationUtils.loadAnimation(this, show ? R.anim.slide_out_top : R.anim.slide_in_top);
        from.startAnimation(anim);
        from.setVisibility(show ? View.GONE : View.VISIBLE);
        
        if (show) {
            m_storeScreen.invalidate();
        }

        initMusic();
    }
	
	/**
	 * Slides the talents overlay over the current full screen, or off it, building the controller
	 * when it is missing or its views are gone.
	 */
	private void showTalentsScreen(boolean show) {
		View from = findViewById(m_currentScreen);
		View to = findViewById(R.id.talents_screen);
		Animation anim;
		
		if (show) {
		    BuildSettings.ShowAd(false, true, true);		    
			if (m_talentsScreen == null || ((ViewGroup)findViewById(R.id.talents_screen)).getChildCount() == 0) {
				m_talentsScreen = new TalentsScreen(this, (ViewGroup)findViewById(R.id.talents_screen));
				m_talentsScreen.init(m_player, m_contentManager.getTalents());
			}
		}
		
	    anim = AnimationUtils.loadAnimation(this, show ? R.anim.slide_in_bottom : R.anim.slide_out_bottom);
        to.startAnimation(anim);        
        to.setVisibility(show ? View.VISIBLE : View.GONE);
        
        anim = AnimationUtils.loadAnimation(this, show ? R.anim.slide_out_top : R.anim.slide_in_top);
        from.startAnimation(anim);
        from.setVisibility(show ? View.GONE : View.VISIBLE);
		
		if (show) {
			m_talentsScreen.invalidate();
		}

		initMusic();
	}
	
	/**
	 * Replaces the talents overlay with the armory overlay using the same bottom and top slides;
	 * show is fixed to true, so each conditional takes its showing branch.
	 */
	public void onShowArmoryFromTalents() {		
		View from = findViewById(R.id.talents_screen);
		View to = findViewById(R.id.armory_screen);
		
		Drawable back = m_customResourses.getDrawable(R.drawable.armory_back, m_displayMetrics.widthPixels, m_displayMetrics.heightPixels, true);
	    	    
		if (m_armoryScreen == null || ((ViewGroup)findViewById(R.id.armory_screen)).getChildCount() == 0) {
	        m_armoryScreen = new ArmoryScreen(this, (ViewGroup)findViewById(R.id.armory_screen));
	        m_armoryScreen.init(m_player, m_contentManager.getWeapons());
	    }
		
		boolean show = true;
		BuildSettings.ShowAd(false, true, true);
		
		Animation anim = AnimationUtils.loadAnimation(this, show ? R.anim.slide_in_bottom : R.anim.slide_out_bottom);
        to.startAnimation(anim);        
        to.setVisibility(show ? View.VISIBLE : View.GONE);
        
        anim = AnimationUtils.loadAnimation(this, show ? R.anim.slide_out_top : R.anim.slide_in_top);
        from.startAnimation(anim);
        from.setVisibility(show ? View.GONE : View.VISIBLE);

	    if (show) {
	    	m_armoryScreen.invalidate(m_currentScreen == R.id.game_screen);
	    }
	    
	    Log.d(LOG_TAG, "Releasing back drawable " + back);	    
	}
	
	/**
	 * Fades the comics screen in over the current screen and makes comics the current screen, so
	 * onBack later returns from it to the start screen.
	 */
	private void showComicsScreen(boolean show, String stageId) {
		View from = findViewById(m_currentScreen);
		View to = findViewById(R.id.comics_screen);
		Animation anim;
		
		if (show) {
		    BuildSettings.ShowAd(true, true, true);		    
			m_comicsScreen.start(stageId);
		}

		m_currentScreen = R.id.comics_screen;
		
	    anim = AnimationUtils.loadAnimation(this, show ? R.anim.fade_in : R.anim.fade_out);
        to.startAnimation(anim);        
        to.setVisibility(show ? View.VISIBLE : View.GONE);
        
        anim = AnimationUtils.loadAnimation(this, show ? R.anim.fade_out : R.anim.fade_in);
        from.startAnimation(anim);
        from.setVisibility(show ? View.GONE : View.VISIBLE);
	    
		initMusic();		
	}
	
	@Override
    protected void onPause() {
        // Pauses a running game, stops music with resource 0, pauses ads, and saves cash, crystals
        // and the other scalar values.
        super.onPause();        
        
        if (m_currentScreen == R.id.game_screen) {
            m_gameScreen.onPause();
        }
        
        GameSound.setMusic(this, 0);        
        BuildSettings.Pause();
        savePreferences(false);        
        GameSound.setMusic(this, 0);
    }
    
	@Override
    protected void onStop() {
        // Releases sound resources before the activity stops; onStop then closes the analytics
        // session.
        GameSound.clean();
        
        super.onStop();
        ResponseHandler.unregister(m_purchaseObserver);
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        // Resumes ads and restarts the music for the current screen, which onPause stopped.
        super.onResume();        
        BuildSettings.Resume();
        initMusic();
    }
    
	@Override
    protected void onDestroy() {
        // Unbinds the billing service when the activity is destroyed.
        super.onDestroy();
        m_billingService.unbind();        
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back is consumed only when onBack handles it; otherwise the default action runs. Menu
		// toggles pause during a game and, on other screens, runs the same release path as
		// onLowMemory.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (onBack()) {
				return true;
			}
			
			break;
			
		case KeyEvent.KEYCODE_MENU:
			if (m_currentScreen == R.id.game_screen) {
				if (m_gameScreen.isPaused()) {
					m_gameScreen.onResume();
				}
				else {
					m_gameScreen.onPause();
				}
			}
			else {
				onLowMemory();
			}
			
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Closes the topmost overlay first, checking store, then armory, then talents; with no overlay
	 * open it steps back one screen. Returns false only on the start screen, which lets the
	 * default back action finish the activity.
	 */
	public boolean onBack() {
	    boolean exit = true;
	    
	    if (findViewById(R.id.store_screen).getVisibility() == View.VISIBLE) {
	        showStoreScreen(false);
	        // Closing an overlay during a level calls startLevel on the game screen again.
	        if (m_currentScreen == R.id.game_screen && m_gameScreen.isPlaying() && findViewById(R.id.game_screen).getVisibility() == View.VISIBLE) {
	            m_gameScreen.startLevel();
	        }
	    }
	    else if (findViewById(R.id.armory_screen).getVisibility() == View.VISIBLE) {
			showArmoryScreen(false);
			if (m_currentScreen == R.id.game_screen && m_gameScreen.isPlaying()) {
				m_gameScreen.startLevel();							
			}
		}
		else if (findViewById(R.id.talents_screen).getVisibility() == View.VISIBLE) {
			showTalentsScreen(false);
			if (m_currentScreen == R.id.game_screen) {
				m_gameScreen.startLevel();
			}
		}
		else {
			switch (m_currentScreen) {
				
		    case R.id.start_screen:
		        exit = false;
		        break;
		        
			case R.id.stage_screen:
				switchScreen(R.id.start_screen, false);
				break;
				
			case R.id.level_screen:
				switchScreen(R.id.stage_screen, false);
				break;
				
			case R.id.comics_screen:
			    switchScreen(R.id.start_screen, false);
                break;
                
			case R.id.game_screen:
				// A paused game is resumed by the first Back press; a running game is stopped and
				// left for the level list.
				if (m_gameScreen.isPaused()) {
					m_gameScreen.onResume();
				}
				else {
				    m_gameScreen.onStop();
					switchScreen(R.id.level_screen, false);
				}
				
				break;
			}
		}
		
		return exit;
	}
	
	/**
	 * Prepares the level list first; a stage with progress 0 then plays its comic instead of
	 * showing the list.
	 */
	public void onStageSelect(String stageId) {
		m_levelSelectScreen.init(m_player, m_contentManager.getStage(stageId));
		
		if (m_player.getStageProgress(stageId) == 0) {
			showComicsScreen(true, stageId);
		}
		else {
			switchScreen(R.id.level_screen, true);
		}
	}
	
	/**
	 * Switches screens first, so the game screen's onShow runs before the level is built.
	 * initMusic is called again because the new level id is known only after initLevel.
	 */
	public void onLevelSelect(String stageId, String levelId) {
	    switchScreen(R.id.game_screen, true);
		m_gameScreen.initLevel(m_player, 
		                       m_contentManager
		                               .getStage(stageId)
		                               .createLevel(m_gameScreen, levelId, m_displayMetrics.widthPixels, m_displayMetrics.heightPixels),
		                       stageId, 
		                       levelId);
		m_gameScreen.startLevel();		
		initMusic();
	}	
	
	/**
	 * Saves in full because level history changed, then cleans both selection screens, whose
	 * displayed progress is now out of date.
	 */
	public void onLevelCompleted(String stageId, String levelId) {
	    savePreferences(true);	    
	    
	    m_levelSelectScreen.clean();
        m_stageSelectScreen.clean();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_currentScreen == R.id.game_screen && m_gameScreen != null) {
		    return m_gameScreen.onTouch(event);
		}

		return super.onTouchEvent(event);
	}
	
	public void onShowArmory() {
		showArmoryScreen(true);
	}
	
	public void onShowStore() {
	    showStoreScreen(true);
	}
	
	public void onShowComics(String stageId) {
	    showComicsScreen(true, stageId);
	}
	
	/**
	 * Does nothing unless comics is the current screen. Otherwise it goes to stage select, or
	 * straight into the stage's first level.
	 */
	public void onHideComics(String stageId, boolean startLevel) {
	    if (m_currentScreen == R.id.comics_screen) {
    	    if (!startLevel) {
    	        switchScreen(R.id.stage_screen, true);
    	        initMusic();
    	    }
    	    else {    	        
                switchScreen(R.id.game_screen, true);
                StageTemplate stage = m_contentManager.getStage(stageId);
                String levelId = stage.getFirstLevelId();
                m_gameScreen.initLevel(m_player, stage.createLevel(m_gameScreen, levelId, m_displayMetrics.widthPixels, m_displayMetrics.heightPixels), stage.getId(), levelId);
                m_gameScreen.startLevel();                
                initMusic();
    	    }
	    }
	}
	
	public void onShowTalents() {
	    showTalentsScreen(true);
	}
	
	public void onHideTalents() {
	    showTalentsScreen(false);
	}
	
	/**
	 * A weapon the player already owns is simply made active. A new one needs enough cash for a
	 * positive price or enough crystals for a negative one, plus the required kill count. For
	 * example, price -20 with 15 crystals fails; with 30 crystals it succeeds and leaves 10.
	 */
	public boolean onBuyWeapon(WeaponTemplate template) {
		for (String activeWeapon : m_player.getWeapons()) {
			if (activeWeapon.equals(template.getId())) {			
				m_player.setActiveWeapon(activeWeapon);
				savePreferences(false);
				return true;
			}
		}
		
		// negative prices are paid in crystals
		int price = template.getPrice();
		if (price > m_player.getCash() || (price < 0 && -price > m_player.getCrystals()) || template.getKills() > m_player.getKills()) {
			return false;
		}
		
		if (price > 0) {
			m_player.setCash(m_player.getCash() - price);
		}
		else {
			// Adding the negative price subtracts crystals; a zero price changes nothing.
			m_player.setCrystals(m_player.getCrystals() + price);
		}
		
		m_player.addWeapon(template.getId());
		savePreferences(true);
		return true;
	}
	
	/**
	 * Levels above the template maximum are refused. The price uses the same sign rule as weapons,
	 * and the talent is recorded at the given level.
	 */
	public boolean onBuyTalent(TalentTemplate template, int level) {
	    if (level > template.getMaxLevel()) {
	        return false;
	    }
	    
		int price = template.getPrice(level);
		if (price > m_player.getCash() || (price < 0 && -price > m_player.getCrystals())) {
			return false;
		}
		
		if (price > 0) {
			m_player.setCash(m_player.getCash() - price);
		}
		else {
			m_player.setCrystals(m_player.getCrystals() + price);
		}
		
		m_player.addTalent(template.getId(), level);
		savePreferences(true);
		
		return true;
	}
	
	/**
	 * Builds the stage's next level, or returns to stage select after the last level, and then
	 * opens the talents overlay in either case.
	 */
	public void onNextLevel(String stageId, String levelId) {
	    if (m_armoryScreen != null) {
	        m_armoryScreen.clean();
	    }

	    StageTemplate stage = m_contentManager.getStage(stageId);
	    String nextLevel = stage.getNextLevelId(levelId);
	    
	    if (nextLevel == null) {
	        switchScreen(R.id.stage_screen, false);
	    }
	    else {
	        m_gameScreen.initLevel(m_player, stage.createLevel(m_gameScreen, nextLevel, m_displayMetrics.widthPixels, m_displayMetrics.heightPixels), stageId, nextLevel);
	    }
        
	    showTalentsScreen(true);                
	    initMusic();
	}

	/**
	 * Checks billing again, then requests the product mapped to the button id. A true result only
	 * means the request was sent; credit comes later through the observer.
	 */
	public boolean purchase(int item) {            
        if (!m_billingService.checkBillingSupported("inapp")) {
            Toast.makeText(this, "Billing is not accessible!", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        PurchaseData data = m_inApps.get(item);
        
        if (data == null) {
            Log.e(LOG_TAG, "Invalid purchase " + item);
            return false;
        }
        
        Log.d(LOG_TAG, "Going to purchase " + data.getId());        
        return m_billingService.requestPurchase(data.getId(), "inapp", null);
    }
	
	/**
	 * Raises every recorded level of the stage with a result below 3 to 3, keeping its kills and
	 * cash; levels with no history are left alone. The cost is taken in crystals, so 30 crystals
	 * and a cost of 10 leave 20.
	 */
	public void onBuyStage(StageTemplate stage, int cost) {
	    List<LevelTemplate> levels = stage.getLevels();
	    
	    for (int i = 0; i < levels.size(); i++) {
	        LevelHistory history = m_player.getLevelHistory(stage.getId(), levels.get(i).getId());
	        
	        if (history != null && history.getCompletedResult() < 3) {
	            m_player.addLevelHistory(stage.getId(), levels.get(i).getId(), history.getKills(), history.getCash(), 3);
	        }
	    }
	    
	    m_player.setCrystals(m_player.getCrystals() - cost);
	    savePreferences(true);
	}
	
	/**
	 * Tag for every log line written by this activity and its observer.
	 */
	private static final String LOG_TAG = "ZombieDefense";
}
