/*
 * Runs a themed camera screen that shows a live preview with optional overlay, flash, zoom and a
 * randomised scan readout, and can freeze a frame into a composed JPEG for saving or sharing. Taps
 * on the preview go through screenTapped, which may start initiateScan; the scan bar animation
 * then ends in animationListener, which either grants access or freezes a capture through
 * toggleFreeze, SaveImage and BackgroundImageSaver. The frozen picture lives in a cache file,
 * tmpFrozenPictureFile, until finalizeFileSave copies it into finalAppFolderLocation, which the
 * storage permission flow chooses. In lock mode each failed scan's capture is saved at once and
 * counted in SharedPreferences, and a later granted scan reports that count. The camera is opened
 * in onResume and released in onPause, so camera calls are only valid between those two.
 */
package com.bravimex.camera.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.bravimex.apps.library.ApeMarketStatLogger;
import com.bravimex.apps.library.BannerAdHelper;
import com.bravimex.apps.library.FanmailHelper;
import com.bravimex.apps.library.InterstitialHelper;
import com.bravimex.apps.library.LaunchFileHelper;
import com.bravimex.apps.library.MessageWindow;
import com.bravimex.apps.library.NavbarFragment;
import com.bravimex.apps.library.NavbarItem;
import com.bravimex.apps.library.ThemeSetter;
import com.bravimex_apps.apeappsbillinglibrary.PremiumHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Settings are shared through the private SharedPreferences file "prefs": the orientation and
 * overlay choice, custom_app_folder_location, has_setup_storage_permission, the lock_attempts and
 * recent_lock_attempts counters, and use_lock_screen. The deprecation suppression covers the
 * android.hardware.Camera API used throughout the class.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends AppCompatActivity {
	/**
	 * The only type getOutputMediaFile accepts; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Request codes that onRequestPermissionsResult switches on to tell the camera prompt from the
	 * storage prompt.
	 */
	public static final int PERMISSION_REQUEST_CAMERA = 142;
	public static final int PERMISSION_REQUEST_STORAGE = 141;

	private Camera mCamera;
	/**
	 * The preview view added to cameraPreview in RenewCamera; toggleFreeze refuses to freeze while
	 * it is null.
	 */
	private CameraPreview mPreview;
	private FrameLayout cameraPreview;
	/**
	 * True from the start of a scan until resetScanner or the locked exit timer clears it; while
	 * set, taps outside the double-tap window are ignored by initiateScan.
	 */
	private Boolean isScanning = false;
	/**
	 * True while the preview is stopped on a captured frame; onResume and the back key use it to
	 * unfreeze, and taps in scan mode unfreeze instead of scanning.
	 */
	private boolean imageFrozen;
	private Button save_picture;
	private TextView tvReadout;
	private DrawerLayout drawer_layout;
	private FrameLayout ivScanBar;
	private Intent sendIntent;
	private MediaPlayer mp;
	private Button share_picture;
	private PowerManager.WakeLock wl;
	/**
	 * Mirrors the torch state that toggleLight last set, so the next press picks the opposite
	 * mode.
	 */
	private Boolean lightOn = false;
	private ImageView ivFreeze;
	/**
	 * Set by loadFailures when it had to ask for storage first; onRequestPermissionsResult then
	 * opens the saved-photos screen, and onResume clears it and offers an interstitial.
	 */
	private boolean goneToPreview = false;
	/**
	 * Index of the camera openCamera opened; getCameraDisplayOrientation reads that camera's
	 * sensor info.
	 */
	private int currentCameraId = 0;
	private boolean usesFrontCam = false;
	private ImageView ivFlash;
	/**
	 * CurrentOverlay is the selected overlay number (0 means none), CurrentOverlayId the drawable
	 * overlaySetter chose for it, and OverlayOn whether BackgroundImageSaver should draw that
	 * drawable over the saved photo.
	 */
	private int CurrentOverlayId;
	private boolean OverlayOn;
	private int CurrentOverlay;
	/**
	 * Display rotation in degrees given to the camera, recomputed in RenewCamera;
	 * BackgroundImageSaver uses it to turn the JPEG upright, so it must match the camera that took
	 * the picture.
	 */
	private int camOrientation = 90;
	/**
	 * True when the intent extra from_lock was set; it shortens the scan, hides settings and the
	 * drawer, swallows keys, and makes exit kill the process instead of finishing.
	 */
	private boolean loadedFromLock = false;
	private PowerManager pm;
	/**
	 * Lock mode, on when allow_lock is "Y": keys are swallowed, a granted scan leaves the screen,
	 * and each failed scan's capture is saved and counted. showAlertWarning clears it.
	 */
	private boolean isLocked;
	/**
	 * Open for one second after a scan starts; a second tap inside it may set allowAccess.
	 */
	private Boolean doubleTapWindow = false;
	/**
	 * Read when the scan animation ends to choose between the granted and the failed result.
	 */
	private Boolean allowAccess = false;
	private ImageView ivOverlay;
	private ImageView ivLock;
	private boolean picTaking;
	/**
	 * Set when SaveImage had to ask for storage first, so the permission result resumes the save.
	 */
	private boolean waitingForFilePermission = false;
	/**
	 * Folder finished pictures are copied into: a public Pictures subfolder named after the app
	 * when storage is granted, otherwise the app's internal files directory. combineImages returns
	 * null while it is null.
	 */
	private String finalAppFolderLocation;
	private boolean launchedWithLicenseKey = false;
	private BannerAdHelper bah;
	private InterstitialHelper ih;
	private PremiumHelper ph;
	private NavbarFragment navbarFragment;
	private ApeAppsPromotion aap;
	private AnalyticsHelper ah;
	private ProgressBar pb_share_loading;
	private SeekBar sb_zoom;
	private LinearLayout ll_share_controls;
	/**
	 * Cache copy of the last composed frame, written by BackgroundImageSaver; saving and sharing
	 * copy from it, and it is null when composing failed.
	 */
	private File tmpFrozenPictureFile;
	private Typeface tf;
	private RelativeLayout llAdContainer;
	private CameraApplication application;
	private ApeMarketStatLogger amsl;
	/**
	 * Guards toggleFreeze while a capture is being composed so a second tap cannot start another;
	 * cleared in onPostExecute or when SaveImage defers to the storage prompt.
	 */
	private boolean isLoadingFreeze = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		//Check file for license key
		LaunchFileHelper.FileInformationHolder fih = LaunchFileHelper.getFileFromIntent(this, this.getIntent());
		// A file handed in by the launching intent with the amk extension is only flagged here; it
		// is handed to ph near the end of onCreate, after the layout and navbar exist.
		if (fih.hasFile) {
			//Check extension for business key
			if (fih.ext.contentEquals("amk")) {
				//Set flag for processing the key
				Log.d(getString(R.string.app_name), "Premium Upgrade Key Detected!");
				launchedWithLicenseKey = true;
			}
		}

		//Grab reference to shared application
		application = (CameraApplication) this.getApplication();

		//Init main APEmarket helper
		aap = application.getApeAppsPromotion();

		//Init analytics helper
		ah = application.getAnalyticsHelper();

		//Init stat logger
		amsl = new ApeMarketStatLogger(this, aap.getApeMarketId(), aap.getPlatform(), false, "phone");

		//Check for lock boolean pass
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			if(extras.containsKey("from_lock")) {
				loadedFromLock = extras.getBoolean("from_lock");
			}
		}

		//Check to see if we'll use front cam or normal rear camera
		usesFrontCam = getResources().getBoolean(R.bool.uses_front_cam);

		//Read ad and billing ids
		String build_platform = getString(R.string.current_platform);
		// Across these resources the string "0" marks an id as not configured, and each matching
		// setter below is skipped for it.
		String ape_market_id = getString(R.string.ape_market_id);
		String admob_app_id = getString(R.string.admob_app);
		String admob_banner_id = getString(R.string.admob_id);
		String admob_inter_id = getString(R.string.admob_interstitial);
		String mobfox_id = getString(R.string.mobfox_id);
		String amazon_id = getString(R.string.amazon_id);
		String paypal_id = getString(R.string.paypal_id);
		String gplay_sub_id = getString(R.string.gplay_sub_id);
		String gplay_premium_sku = getString(R.string.gplay_premium_sku);
		String amazon_premium_sku = getString(R.string.amazon_premium_sku);
		String facebook_banner_placement = getString(R.string.facebook_banner_new);
		String facebook_inter_placement = getString(R.string.facebook_interstitial_new);

		//Init ad helper
		bah = new BannerAdHelper(CameraActivity.this, aap.getPlatform(), ape_market_id, admob_app_id, admob_banner_id, false);
		ih = new InterstitialHelper(CameraActivity.this, aap.getPlatform(), admob_inter_id, "0", aap.getApeMarketId());

		//Init amazon if available
		if (!amazon_id.contentEquals("0")) {
			bah.setAmazonId(amazon_id);
			ih.setAmazonId(amazon_id);
		}

		//Enable MobFox if available
		if (!mobfox_id.contentEquals("0")) {
			bah.setMobfoxId(mobfox_id);
		}

		//Enable facebook placements if available
		if (!facebook_banner_placement.contentEquals("0")) {
			bah.setFacebookId(facebook_banner_placement);
		}
		if (!facebook_inter_placement.contentEquals("0")) {
			ih.setFacebookId(facebook_inter_placement);
		}

		//Suppress interstitial messages
		ih.setShowNoMessages(true);

		//Init premium helper
		ph = new PremiumHelper(CameraActivity.this, build_platform, paypal_id, gplay_sub_id, gplay_premium_sku,  amazon_premium_sku);
		// Runs once a purchase completes: it logs the sale and then strips the ads through
		// completePremiumUpgrade.
		ph.setOnPremiumUpgradedListener(new PremiumHelper.onPremiumUpgradedListener() {
			@Override
			public void onPremiumUpgraded(String platform) {
				//Track event for graph purposes
				ah.trackProductTransaction(getString(R.string.app_name) + " Premium Upgrade", platform, 1.99);
				amsl.logSale(getString(R.string.app_price));

				//Update UI complete the upgrade
				completePremiumUpgrade();
			}
		});

		// The theme is applied before super.onCreate and setContentView, since Android only
		// honours a theme set before the views are created; nav and status bar colors follow
		// afterwards.
		ThemeSetter.setThemeNoTitlebar(this, getString(R.string.app_theme));
		super.onCreate(savedInstanceState);
		ThemeSetter.setNavAndStatusBar(this, getString(R.string.app_theme));

		//Start premium helper
		ph.onCreate();

		//Track app install
		ah.trackInstall(aap.getMarketName());

		//Track screen entry
		ah.trackScreen("Camera App Core v" + getString(R.string.camera_app_core) + " for Android", true);

		//Track core log screen
		ah.trackCustomScreen(getString(R.string.core_log_tracker), getString(R.string.app_name));

		//Log app version
		amsl.logStat(aap.getAppVersion());

		//Check for supplemental tracker and log if supplied
		if (!getString(R.string.supplemental_analytics_id).contentEquals("0")) {
			ah.trackCustomScreen(getString(R.string.supplemental_analytics_id), getString(R.string.app_name));
		}

		//Get orientation
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// The saved overlay number survives restarts; overlay_default is parsed as an integer and
		// used only when nothing is stored yet.
		camOrientation = prefs.getInt("orientation", 90);
		CurrentOverlay = prefs.getInt("overlay", Integer.parseInt(getString(R.string.overlay_default)));

		//Set layout
		setContentView(R.layout.main);

		//Set up screen lock if enabled
		if (getString(R.string.allow_lock).contentEquals("Y")) {
			// isLocked starts true whenever the build allows the lock, independent of the
			// use_lock_screen preference.
			isLocked = true;
		}

		//Init on screen buttons
		onScreenButtonInit();

		//Set up overlays
		setupOverlayButtons();

		//Set screen tapping event listener
		cameraPreview = findViewById(R.id.camera_preview);
		cameraPreview.setOnClickListener(screenTapped);

		//Init light status
		lightOn = false;

		//Show alert on first load if enabled
		if (getString(R.string.show_firsttime_alert).contentEquals("Y")) {
			MessageWindow.showStringMessageOnlyOnce(this, getString(R.string.instructions_header), getString(R.string.first_run_message), getString(R.string.app_name_localized), "first_run", getString(R.string.instructions_confirm));
		}

		//Set up share intent
		String strShareUrl = aap.getShareURL();

		// Plain-text share intent holding the share URL; the navbar share pick builds its own
		// intent instead.
		sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, strShareUrl);
		sendIntent.setType("text/plain");

		//Set seekbar blur
		ImageView sb_blur = findViewById(R.id.sb_blur);
		sb_blur.setColorFilter(Color.parseColor(getString(R.string.app_theme)));

		//Get power manager for wakelock
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		//Set up drawer
		drawer_layout = findViewById(R.id.drawer_layout);

		//Find overlay
		ivOverlay = findViewById(R.id.ivOverlay);
		ivLock = findViewById(R.id.ivLock);
		pb_share_loading = findViewById(R.id.pb_share_loading);

		//If using on-image zoom, then setup zoom seekbar
		sb_zoom = findViewById(R.id.sb_zoom);
		if (getString(R.string.zoom_lense).contentEquals("V")) {
			// In "V" mode the seekbar drives zoom directly; only user drags are applied, and a
			// camera that rejects the value is ignored. RenewCamera sets the bar's maximum to the
			// camera's maximum zoom, so progress is always a zoom index that camera reported.
			sb_zoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						if (mCamera != null) {
							Camera.Parameters p;
							try {
								p = mCamera.getParameters();
								p.setZoom(progress);
								mCamera.setParameters(p);
							} catch (Exception e){}
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});
		} else {
			// Any other zoom_lense value hides the bar; "Y" instead fixes the camera at maximum
			// zoom in SetupCameraParms.
			sb_zoom.setVisibility(View.GONE);
		}

		//Set up text readout if enabled
		tvReadout = findViewById(R.id.tvTextArea);
		// The readout's drawing cache is what BackgroundImageSaver copies into the saved picture,
		// so it is kept enabled except while the text is being changed.
		tvReadout.setDrawingCacheEnabled(true);
		View v_top_divider = findViewById(R.id.v_top_divider);
		if (getString(R.string.allow_text_readout).contentEquals("Y")) {
			//Set font
			tf = Typeface.createFromAsset(getAssets(), "fonts/rs.ttf");
			tvReadout.setTypeface(tf);

			//Enable on screen readout for camera if enabled
			tvReadout.setBackgroundColor(Color.parseColor(getString(R.string.app_theme)));
			v_top_divider.setBackgroundColor(Color.parseColor(ThemeSetter.darkenColor(getString(R.string.app_theme))));
			tvReadout.setTextColor(Color.parseColor(ThemeSetter.getForeground(getString(R.string.app_theme))));
			// text_readout_welcome is a comma-separated list and one entry is picked at random;
			// with "Hello,Hi" each appears about half the time.
			String[] welcomeMessage = getString(R.string.text_readout_welcome).split(",");
			Random rnd = new Random();
			String strWelcome = welcomeMessage[rnd.nextInt(welcomeMessage.length)];
			tvReadout.setDrawingCacheEnabled(true);
			tvReadout.setText(strWelcome);
			tvReadout.buildDrawingCache();
		} else {
			tvReadout.setVisibility(View.GONE);
			v_top_divider.setVisibility(View.GONE);
		}

		//Get the scan bar
		ivScanBar = findViewById(R.id.ivScanBar);

		//If lock is disabled, then hide lock button
		if (!isLocked) {
			ivLock.setVisibility(View.GONE);
		}

		//Set up event to go to lock scanning/screen feature
		ivLock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initiateScan();
			}
		});

		//Set overlay image
		overlaySetter();

		//Set up navbar
		navbarFragment = (NavbarFragment) getSupportFragmentManager().findFragmentById(R.id.navbarFragment);
		// The navbar fragment comes from the layout; its setup is skipped when the layout has
		// none.
		if (navbarFragment != null) {
			navbarFragment.setNavItemSelected(navItemSelected);
			navbarFragment.initNavbar(false, getString(R.string.facebook_app_id), aap, false, false);
			navbarFragment.setNavbarFeatureImage(R.drawable.sidebar);
			navbarFragment.setPremiumVisibility(checkIfUpgradeAvailable());

			//Hide sponsor option for premium users on Amazon
			if (ph.getIsPremium() && aap.getPlatform().contentEquals("3")) {
				navbarFragment.setSponsorVisibility(false);
			}

			navbarFragment.getView().setBackgroundColor(Color.parseColor("#ffffff"));
		}

		//Show/hide navbar according to applicable settings
		gooseUpNavbarOptions();

		//Try to process license key if detected
		if (launchedWithLicenseKey) {
			launchedWithLicenseKey = false;
			// The flag is cleared before handling so the key file is processed once per creation.
			ph.handleLicenseKeyFile(fih.file, ape_market_id, getString(R.string.app_name));
		}

		//Choose the directory to save files to based on storage permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On Android 6.0 and later the save folder depends on whether storage access is
			// already granted: the stored or default Pictures folder if so, internal files
			// otherwise.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				finalAppFolderLocation = prefs.getString("custom_app_folder_location", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.app_name));
			} else {
				finalAppFolderLocation = (CameraActivity.this).getFilesDir().getPath();
			}
		}

		//Set up camera
		setUpCameraPermission();

		//Decide on our first popup dialog (only if not loaded from lockscreen)
		if (loadedFromLock) {
			// Launched over the lock screen, the drawer stays closed and no update, rating or
			// upgrade prompts are shown.
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			if (aap.updateReady()) {
				aap.presentUpdate(this);
			} else {
				aap.presentRateIfTime(this);
			}

			if (!getIsPremium()) {
				aap.checkNagForGplaySwitch(this);
			}
		}

		//Configure and load promotions
		if (!getIsPremium()) {
			//Find main ad container
			llAdContainer = findViewById(R.id.llAdContainer);
			//Show banner blended with the theme color
			bah.showBannerAndBlend(llAdContainer, ThemeSetter.darkenColor(getString(R.string.app_theme)));
			// Ads load only for non-premium users, and llAdContainer is assigned only on this
			// path.
			ih.onCreate();
		}
	}

	/**
	 * Premium comes from demo mode, from ph, or from a logged-in account flagged premium, checked
	 * in that order; the null checks let it run before ph or the navbar exist.
	 */
	private boolean getIsPremium() {
		if (getString(R.string.demo_mode).contentEquals("Y")) {
			return true;
		} else if (ph != null && ph.getIsPremium()) {
			return true;
		} else {
			return navbarFragment != null &&
					navbarFragment.getApeAppsAccountHelper() != null &&
					navbarFragment.getApeAppsAccountHelper().getIsAccountLoggedIn() && navbarFragment.getApeAppsAccountHelper().getIsAccountPremium();
		}
	}

	/**
	 * Below Android 6.0 the install-time grant is enough. Otherwise a granted camera goes straight
	 * to finishInit; a previously refused one first gets an explanation dialog whose Deny or
	 * dismissal closes the activity; a first request asks directly. The answer arrives in
	 * onRequestPermissionsResult, which calls finishInit or finishes.
	 */
	private void setUpCameraPermission() {
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			finishInit();
		} else {
			//if we already have the required permissions, then finish
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED) {
				finishInit();
			//if the user has previously denied then we need to alert them to the ramifications of not accepting
			} else if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
				//Init dialog builder
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Camera");
				builder.setCancelable(true);

				//Set OK listener
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//Launch native accept dialog
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							String[] PERMISSIONS = {Manifest.permission.CAMERA};
							requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CAMERA);
						}
					}
				});

				//Set cancel listener
				builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CameraActivity.this.finish();
					}
				});

				//Set on dismiss listener
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						CameraActivity.this.finish();
					}
				});

				//Set the message displayed to the user
				builder.setMessage(getString(R.string.app_name) + " is about to request permission to access your camera.  The app is pretty much useless without this permission, so if you reject it, the app will close.");

				//Create the dialog and display
				AlertDialog alert = builder.create();
				alert.show();
			//no rationale, so request straight out
			} else {
				String[] PERMISSIONS = {Manifest.permission.CAMERA};
				requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CAMERA);
			}
		}
	}

	/**
	 * Chooses the save folder, asking for external storage when needed. Unlike the camera prompt,
	 * refusing the explanation dialog keeps the activity open and falls back to internal storage
	 * without setting has_setup_storage_permission, so the next save asks again.
	 */
	private void setUpStoragePermission() {
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Below Android 6.0 storage is granted at install, so the stored folder, or the
			// default Pictures subfolder, is used directly.
			finalAppFolderLocation = prefs.getString("custom_app_folder_location", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.app_name));
		} else {
			//check for storage permission
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {

				//Ask the user for permission
				if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// create an alert builder
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("External Storage");
					builder.setCancelable(true);

					//Set OK listener
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
								String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
														Manifest.permission.READ_EXTERNAL_STORAGE};
								requestPermissions(PERMISSIONS, PERMISSION_REQUEST_STORAGE);
							}
						}
					});

					//Set cancel listener
					builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finalAppFolderLocation = CameraActivity.this.getFilesDir().getPath();
						}
					});

					//Set on dismiss listener
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finalAppFolderLocation = CameraActivity.this.getFilesDir().getPath();
						}
					});

					//Set the message displayed to the user
					builder.setMessage(getString(R.string.app_name) + " is about to request permission to access your device external storage.  This is done to retain your saved files and progress.  The app can still run without this permission and will save its data internally, but you run the risk of losing saved data if it exceeds the apps internal storage quota.  If you accept, " + getString(R.string.app_name) + " will only access and store data in the /storage/Pictures/" + getString(R.string.app_name) + "/ directory on your device.");

					//Create the dialog and display
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE};
					requestPermissions(PERMISSIONS, PERMISSION_REQUEST_STORAGE);
				}
			} else {
				finalAppFolderLocation = prefs.getString("custom_app_folder_location", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.app_name));
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every result is forwarded to aap before this activity's own two codes are checked.
		if (aap != null) {
			aap.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// For storage, only the first result, write access, decides the folder. Either way
		// has_setup_storage_permission is then set, so once the system dialog has been answered
		// SaveImage and loadFailures stop asking and use whatever folder was chosen.
		if (requestCode == PERMISSION_REQUEST_STORAGE) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				finalAppFolderLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.app_name);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("custom_app_folder_location", finalAppFolderLocation);
				editor.apply();
			} else {
				finalAppFolderLocation = CameraActivity.this.getFilesDir().getPath();
			}

			//Mark that we have set up
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("has_setup_storage_permission", true);
			editor.apply();

			//continue saving image or loading failed attempts?
			if (waitingForFilePermission) {
				waitingForFilePermission = false;

				//Do save image now
				SaveImage();
			} else if (goneToPreview) {
				//load failures
				loadFailures();
			}
		} else if (requestCode == PERMISSION_REQUEST_CAMERA) {
			// An empty grantResults means the prompt was cancelled and is treated like a refusal,
			// which closes the activity.
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				//good to go, so finish init
				finishInit();
			} else {
				// we should exit if we dont have permission
				this.finish();
			}
		}
	}

	/**
	 * Decides whether the premium entry is shown. Platform "2" with neither a subscription id nor
	 * a sku, and platform "3" without its sku, return false; every other non-premium case depends
	 * on paypal_id alone. For example, platform "2" with a sku but paypal_id "0" returns false:
	 * the first test fails and the last returns !true.
	 */
	public boolean checkIfUpgradeAvailable() {
		if (getIsPremium()) {
			return false;
		} else {
			if (aap.getPlatform().contentEquals("2") && getString(R.string.gplay_sub_id).contentEquals("0") && getString(R.string.gplay_premium_sku).contentEquals("0")) {
				return false;
			} else if (aap.getPlatform().contentEquals("3") && getString(R.string.amazon_premium_sku).contentEquals("0")) {
				return false;
			} else {
				return !getString(R.string.paypal_id).contentEquals("0");
			}
		}
	}

	/**
	 * Persists the folder chosen so far as custom_app_folder_location; it runs once the camera
	 * permission is in place.
	 */
	private void finishInit() {
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("custom_app_folder_location", this.finalAppFolderLocation);
		editor.apply();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressLint("InvalidWakeLockTag")
	@Override
	public void onResume() {
		// A full wake lock keeps the screen on while the activity is visible; each acquire here is
		// paired with the release in onPause.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "cameracore:wakelock");
		wl.acquire();

		super.onResume();

		ph.onResume();
		bah.onResume();
		ih.onResume();

		// A fresh camera is opened on every resume, since onPause released the previous one.
		RenewCamera();

		// A frame frozen before the pause is not carried onto the new camera, so it is unfrozen,
		// which restarts the preview.
		if (imageFrozen) {
			this.toggleFreeze();
		}

		// goneToPreview is cleared once the user is back, and non-premium users may get an
		// interstitial.
		if (goneToPreview) {
			goneToPreview = false;
			chanceForInterstitial();
		}
	}

	@Override
	/* Stop camera and remove preview on pause */
	public void onPause() {
		bah.onPause();
		ih.onPause();

		// Reports the store-specific premium state to the account helper for platform codes "3"
		// and "2"; the log lines only trace which reference was missing.
		if (navbarFragment != null && ph != null && aap != null) {
			Log.d("WACActivity", "TRY 1");
			if (navbarFragment.getApeAppsAccountHelper() != null) {
				Log.d("WACActivity", "TRY 2");
				if (aap.getPlatform().contentEquals("3")) {
					Log.d("WACActivity", "TRY 3");
					navbarFragment.getApeAppsAccountHelper().alertAmazonPremiumUpgrade(ph.getIsAmazonPremium());
				}
				if (aap.getPlatform().contentEquals("2")) {
					Log.d("WACActivity", "TRY 4");
					navbarFragment.getApeAppsAccountHelper().alertGplayPremiumUpgrade(ph.getIsGplayPremium());
				}
			} else {
				Log.d("WACActivity", "SOMETHING NULL AGAIN");
			}
		} else {
			Log.d("WACActivity", "SOMETHING NULL");
		}

		// Releases the wake lock taken in onResume, then frees the orientation lock and the camera
		// so another app can open it.
		wl.release();
		super.onPause();
		//Release any orientation lock
		unlockOrientation();

		ReleaseCamera();
	}
	@Override
	public void onDestroy() {
		if (mCamera != null) {
			mCamera.release();
		}

		bah.onDestroy();
		ph.onDestroy();

		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// ph is handed every activity result before the default handling runs.
		ph.onActivityResult(reqCode, resultCode, data);

		super.onActivityResult(reqCode, resultCode, data);
	}

	/**
	 * Starts a scan or, if one started less than a second ago, records the second tap. A second
	 * tap grants access only in lock mode or when screen_tap_action is exactly "S"; taps during a
	 * scan outside the window are ignored. The result itself is chosen later in
	 * animationListener.onAnimationEnd.
	 */
	private void initiateScan() {

		//Disable readout cache while the text changes
		tvReadout.setDrawingCacheEnabled(false);
		tvReadout.invalidate();
		if (doubleTapWindow) {
			if (isLocked || getString(R.string.screen_tap_action).contentEquals("S")) {
				//user has clicked twice in a short time, so let them in
				allowAccess = true;
			}
		} else if (!isScanning) {
			//preparation
			this.lockOrientation();

			//tell the user we are searching
			String[] scanningMessages = getString(R.string.scanning_message).split(",");
			Random rnd = new Random();
			tvReadout.setText(scanningMessages[rnd.nextInt(scanningMessages.length)]);
			tvReadout.setTextColor(Color.parseColor(getString(R.string.scanning_color)));

			//we begin
			isScanning = true;
			allowAccess = false;

			//set timer variable
			doubleTapWindow = true;
			// The window closes after 1000 ms whatever the scan is doing.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					doubleTapWindow = false;
				}
			}, 1000);

			//switch lock

			ivLock.setImageResource(R.drawable.btn_lock_running);

			//begin animation
			ivScanBar.setVisibility(View.VISIBLE);
			RelativeLayout rlBase = findViewById(R.id.rlBase);
			int baseHeight = rlBase.getHeight();
			// The bar slides from the top to 30 px above the bottom of rlBase and back. With
			// REVERSE mode, repeat count 1 at 500 ms gives one down-and-up pass of 1000 ms from
			// the lock screen; elsewhere repeat count 2 at 1000 ms runs down, up, down for 3000
			// ms.
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, baseHeight - 30);
			if(loadedFromLock) {
				anim.setRepeatCount(1);
				anim.setDuration(500);
			} else {
				anim.setRepeatCount(2);
				anim.setDuration(1000);
			}
			anim.setRepeatMode(Animation.REVERSE);
			anim.setFillBefore(false);
			anim.setAnimationListener(animationListener);

			//trigger animation
			ivScanBar.startAnimation(anim);

			//Play scanning sound effect
			mp = MediaPlayer.create(CameraActivity.this, R.raw.scanning);
			mp.start();

			tvReadout.setDrawingCacheEnabled(true);

			//Now we wait for results
		}
	}

	/**
	 * Builds the parameters from the build's feature flags, each "Y" feature in its own try so a
	 * failure only logs and leaves the others applied. The caller applies the result with
	 * setParameters.
	 */
	private Parameters SetupCameraParms()
	{
		Camera.Parameters parms = mCamera.getParameters();

		if (getString(R.string.zoom_lense).contentEquals("Y")) {
			try {
				parms.setZoom(parms.getMaxZoom());
			} catch (Exception ex01) {
				if (ex01.getMessage() != null) {
					Log.e("Camera App Core", "Error setting zoom: " + ex01.getMessage());
				} else {
					Log.e("Camera App Core", "Error setting zoom: ex01");
				}
			}
		}

		if (getString(R.string.macro_focus).contentEquals("Y")) {
			try {
				parms.setFocusMode("macro");
			} catch (Exception ex02) {
				if (ex02.getMessage() != null) {
					Log.e("Camera App Core", "Error setting macro: " + ex02.getMessage());
				} else {
					Log.e("Camera App Core", "Error setting macro: ex02");
				}
			}
		}

		if (getString(R.string.night_scene).contentEquals("Y")) {
			try {
				parms.setSceneMode("night-portrait");
			} catch (Exception ex03) {
				if (ex03.getMessage() != null) {
					Log.e("Camera App Core", "Error setting night: " + ex03.getMessage());
				} else {
					Log.e("Camera App Core", "Error setting night: ex03");
				}
			}
		}

		if (getString(R.string.negative).contentEquals("Y")) {
			try {
				parms.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
			} catch (Exception ex04) {
				if (ex04.getMessage() != null) {
					Log.e("Camera App Core", "Error setting negative: " + ex04.getMessage());
				} else {
					Log.e("Camera App Core", "Error setting negative: ex04");
				}
			}
		}

		// A color_filter other than "0" tints the live view through vFilter and, when negative is
		// "N", also switches the camera to mono so the tint lies over a grey image; with negative
		// "Y" the negative effect set above is kept.
		if (!getString(R.string.color_filter).contentEquals("0")) {
			try {
				//Set the color filter
				if (getString(R.string.negative).contentEquals("N")) {
					parms.setColorEffect(Camera.Parameters.EFFECT_MONO);
				}
				View vColorFilter = findViewById(R.id.vFilter);
				vColorFilter.setBackgroundColor(Color.parseColor(getString(R.string.color_filter)));
				vColorFilter.setVisibility(View.VISIBLE);

			} catch (Exception ex05) {
				if (ex05.getMessage() != null) {
					Log.e("Camera App Core", "Error setting color filter: " + ex05.getMessage());
				} else {
					Log.e("Camera App Core", "Error setting color filter: ex05");
				}
			}
		}

		return parms;
	}

	/**
	 * Opens the camera, sets its orientation and parameters, and adds a new CameraPreview to
	 * cameraPreview. ReleaseCamera in onPause removes the previous preview views, so they do not
	 * pile up across resumes.
	 */
	private void RenewCamera() {
		if (mCamera != null) {
			mCamera.release();
		}

		try {
			// Create an instance of Camera

			mCamera = openCamera();
			camOrientation = getCameraDisplayOrientation();
			mCamera.setDisplayOrientation(camOrientation);
			mCamera.setParameters(SetupCameraParms());
			// Create our Preview view and set it as the content of our activity.
			mPreview = new CameraPreview(this, mCamera);
			cameraPreview.addView(mPreview);
			// The zoom seekbar's range follows this camera's maximum zoom index.
			sb_zoom.setMax(mCamera.getParameters().getMaxZoom());

			Log.d("Camera App Core", "Camera rolling.  Current zoom is " + mCamera.getParameters().getZoom() + "/" + mCamera.getParameters().getMaxZoom());
		} catch (Exception ex) {
			if (ex.getMessage() != null) {
				Log.e("Camera App Core", "Error renewing camera: " + ex.getMessage());
			} else {
				Log.e("Camera App Core", "Error renewing camera: ex01");
			}

			Log.e("Camera App Core", "Trying one last hurrah");

			// If setup fails partway, orientation and preview are retried with whatever mCamera
			// holds, without the custom parameters; a second failure is only logged.
			try {
				//try the camera one last time
				camOrientation = getCameraDisplayOrientation();
				mCamera.setDisplayOrientation(camOrientation);
				mPreview = new CameraPreview(this, mCamera);
				cameraPreview.addView(mPreview);
			} catch (Exception ex2) {
				Log.e("Camera App Core", "Last hurrah error: " + ex2.getMessage());
			}
		}
	}

	/**
	 * Returns the clockwise degrees for setDisplayOrientation so the preview is upright at the
	 * current screen rotation. Back camera with sensor 90 at rotation 90: (90 - 90 + 360) % 360 =
	 * 0. Front camera with sensor 270 at rotation 0: (270 + 0) % 360 = 270, mirrored to (360 -
	 * 270) % 360 = 90.
	 */
	private int getCameraDisplayOrientation() {
		int result = 0;
		int degrees = 0;
		int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(currentCameraId, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360;  // compensate the mirror
			} else {  // back-facing
				result = (info.orientation - degrees + 360) % 360;
			}
		} catch (Exception ex) {
			// When the camera info can't be read, it assumes a sensor angle of 270 for a front
			// build and 0 for a back build, chosen by uses_front_cam.
			Log.e("Camera App Core", "getCameraDisplayOrientation: " + ex.getMessage());
			if (getResources().getBoolean(R.bool.uses_front_cam)) {
				result = (degrees + 270) % 360;
				result = (360 - result) % 360;  // compensate the mirror
			} else {  // back-facing
				result = (0 - degrees + 360) % 360;
			}
		}

		return result;
	}

	/**
	 * Any failure while releasing, including a camera already released, is swallowed.
	 */
	private void ReleaseCamera() {
		// release the camera immediately on pause event
		try {
			mCamera.release();
			cameraPreview.removeAllViews();
		} catch (Exception ex) {

		}
	}

	/**
	 * The first camera whose facing matches and that opens is returned, and currentCameraId is set
	 * to its index. Returns null if none opened.
	 */
	private Camera openCamera() {
		int cameraCount = 0;
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int facing = (usesFrontCam ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
		cameraCount = Camera.getNumberOfCameras();
		// A camera that throws on open, for example because another app holds it, is logged and
		// the search moves on to the next index with the same facing.
		for ( int camIdx = 0; cam == null && camIdx < cameraCount; camIdx++ ) {
			Camera.getCameraInfo( camIdx, cameraInfo );
			if ( cameraInfo.facing == facing ) {
				try {
					cam = Camera.open( camIdx );
					currentCameraId = camIdx;
					Log.d("Camera App Core", "Camera open success!");
				} catch (RuntimeException e) {
					Log.e("Camera App Core", "Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}
		return cam;
	}

	/**
	 * Steps the overlay number with wrap-around over 0..overlay_count. With overlay_count 3:
	 * stepping right from 3 gives 4, which wraps to 0; stepping left from 0 gives -1, which wraps
	 * to 3.
	 */
	private void OverlaySwitcher(int direction) {
		//0 is no overlay
		CurrentOverlay = CurrentOverlay + direction;
		if (CurrentOverlay > Integer.parseInt(getString(R.string.overlay_count))) {
			//go back to beginning
			CurrentOverlay = 0;
		}
		if (CurrentOverlay == -1) {
			CurrentOverlay = Integer.parseInt(getString(R.string.overlay_count));
		}

		overlaySetter();
	}

	/**
	 * Maps CurrentOverlay to its drawable; 0 and any number above 8 show the blank drawable with
	 * OverlayOn false, so nothing is drawn into saved photos. The choice is stored with commit,
	 * which writes synchronously before returning.
	 */
	private void overlaySetter() {
		switch (CurrentOverlay) {
			case 0:
				CurrentOverlayId = R.drawable.blank;
				ivOverlay.setImageResource(CurrentOverlayId);
				ivOverlay.setVisibility(View.VISIBLE);
				OverlayOn = false;
				break;
			case 1:
				CurrentOverlayId = R.drawable.overlay;
				OverlayOn = true;
				ivOverlay.setVisibility(View.VISIBLE);
				ivOverlay.setImageResource(CurrentOverlayId);
				break;
			case 2:
				CurrentOverlayId = R.drawable.overlay_2;
				OverlayOn = true;
				ivOverlay.setVisibility(View.VISIBLE);
				ivOverlay.setImageResource(CurrentOverlayId);
				break;
			case 3:
				CurrentOverlayId = R.drawable.overlay_3;
				OverlayOn = true;
				ivOverlay.setVisibility(View.VISIBLE);
				ivOverlay.setImageResource(CurrentOverlayId);
				break;
			case 4:
				CurrentOverlayId = R.drawable.overlay_4;
				OverlayOn = true;
				ivOverlay.setVisibility(View.VISIBLE);
				ivOverlay.setImageResource(CurrentOverlayId);
				break;
			case 5:
				CurrentOverlayId = R.drawable.overlay_5;
				OverlayOn = true;
				ivOverlay.setVisibility(View.VISIBLE);
				ivOverlay.setImageResource(CurrentOverlayId);
				break;
			case 6:
				CurrentOverlayId = R.drawable.overlay_6;
				OverlayOn = true;
				ivOverlay.setVisibility(View.VISIBLE);
				ivOverlay.setImageResource(CurrentOverlayId);
				break;
			case 7:
				CurrentOverlayId = R.drawable.overlay_7;
				OverlayOn = true;
				ivOverlay.setVisibility(View.VISIBLE);
				ivOverlay.setImageResource(CurrentOverlayId);
				break;
			case 8:
				CurrentOverlayId = R.drawable.overlay_8;
				OverlayOn = true;
				ivOverlay.setVisibility(View.VISIBLE);
				ivOverlay.setImageResource(CurrentOverlayId);
				break;
			default:
				CurrentOverlayId = R.drawable.blank;
				ivOverlay.setImageResource(CurrentOverlayId);
				ivOverlay.setVisibility(View.VISIBLE);
				OverlayOn = false;
				break;
		}

		//Persist overlay change as selected theme
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("overlay", CurrentOverlay);
		editor.commit();
	}

	/**
	 * Releases whatever player mp held, then plays the tap sound; failures, such as mp still being
	 * null on the first tap, are ignored.
	 */
	private void PlayAudio() {
		try {
			mp.release();
		} catch (Exception ex) {

		}
		mp = MediaPlayer.create(CameraActivity.this, R.raw.soundeffect);
		try {
			mp.start();
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns the readout to a random welcome line in the theme's foreground color and ends the
	 * scan, so initiateScan can start a new one.
	 */
	private void resetScanner() {
		String[] welcomeMessage = getString(R.string.text_readout_welcome).split(",");
		Random rnd = new Random();
		String strWelcome = welcomeMessage[rnd.nextInt(welcomeMessage.length)];
		tvReadout.setText(strWelcome);
		tvReadout.setTextColor(Color.parseColor(ThemeSetter.getForeground(getString(R.string.app_theme))));
		ivLock.setImageResource(R.drawable.btn_lock_off);
		isScanning = false;
	}

	/**
	 * takePicture delivers the JPEG bytes here; composing and writing them runs in
	 * BackgroundImageSaver off the UI thread.
	 */
	private final PictureCallback mPicture = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			new BackgroundImageSaver().execute(data);
		}
	};

	/** Create a File for saving an image */
	@SuppressLint("SimpleDateFormat")
	private File getOutputMediaFile(int type){
		// Returns a new path in finalAppFolderLocation, creating the folder first, or null when it
		// can't be created. Names carry a timestamp to the second, so two saves within the same
		// second get the same name.
		File mediaStorageDir = new File(finalAppFolderLocation);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(getString(R.string.app_name), "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"IMG_"+ timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * On Android 6.0 and later, a save before the storage prompt has been answered is deferred:
	 * the loading state is cleared, the prompt shown, and onRequestPermissionsResult calls
	 * SaveImage again. Otherwise the capture goes to mPicture, and a camera that throws only shows
	 * a toast.
	 */
	private void SaveImage() {
		//Check for storage permissions
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

		boolean hasSetupStoragePermissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && prefs.getBoolean("has_setup_storage_permission", false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasSetupStoragePermissions) {
			//pop permission up, and save once it is answered
			waitingForFilePermission = true;
			isLoadingFreeze = false;
			pb_share_loading.setVisibility(View.GONE);

			//Init permissions
			setUpStoragePermission();
		} else {
			//Only process if not already so
			if (!picTaking) {
				//Save image now
				try {
					mCamera.takePicture(null, null, mPicture);
				} catch (Exception e) {
					//There has been a problem, so just show a error toaster
					e.printStackTrace();
					Toast.makeText(this, "Error saving image!!", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Runs in the background and saves the image that we freeze to the screen to this.tmpFrozenPictureFile
	 */
	@SuppressLint("StaticFieldLeak")
	private class BackgroundImageSaver extends AsyncTask<byte[], Void, File> {
		/**
		 * Copy of the readout view's cache taken in onPreExecute; it belongs to this task and is
		 * recycled at the end of doInBackground.
		 */
		private Bitmap readoutText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			//Fetch readout text if applicable
			if(getString(R.string.allow_text_readout).contentEquals("Y")) {
				// The readout bitmap is copied here in onPreExecute, on the UI thread, because the
				// view's drawing cache must not be touched from doInBackground, and the copy is
				// this task's to recycle while the view keeps its cache.
				Bitmap cache = tvReadout.getDrawingCache();
				readoutText = cache == null ? null : cache.copy(cache.getConfig(), false);
			}

			//Stop displaying preview now that we've took photo
			mCamera.stopPreview();
		}

		@Override
		protected File doInBackground(byte[]... params) {
			//Save temp file of frozen photo to cache
			File tmpSaveFile;
			try {
				// Create temp frozen picture file
				tmpSaveFile = File.createTempFile("temp", "jpg", CameraActivity.this.getCacheDir());
			} catch (Exception e) {
				//problem getting cache directory for some reason
				Log.e(getString(R.string.app_name), "** Could not create temporary file **");
				if (e.getMessage() != null) {
					Log.e(getString(R.string.app_name), e.getMessage());
				}
				return null;
			}

			//Save image to file
			byte[] data = params[0];
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
			Bitmap a = null;

			//Check for correct cam
			if(usesFrontCam) {
				a = CameraActivity.rotate(b, -camOrientation);
			} else  {
				if(camOrientation == 90)
					a = CameraActivity.rotate(b,  90);
				if(camOrientation == 270)
					a = CameraActivity.rotate(b,  180);
				if(camOrientation == 0)
					a = b;
				if(camOrientation == 180)
					a = CameraActivity.rotate(b,  -180);
			}

			//Enable color theming if requested
			if (getString(R.string.color_filter).contains("#")) {
				Bitmap c = Bitmap.createBitmap(a.getWidth(), a.getHeight(), Bitmap.Config.ARGB_8888);
				c.eraseColor(Color.parseColor(getString(R.string.color_filter)));
				a = CameraActivity.this.combineImages(c, a, false);
				c.recycle();
			}

			//Check for correct cam to flip image if needed
			if(usesFrontCam) {
				final float[] mirrorY = {
						-1,  0,  0,
						0,  1, 0,
						0,  0,  1};
				Matrix matrixMirrorY = new Matrix();
				matrixMirrorY.setValues(mirrorY);

				Matrix matrix = new Matrix();
				matrix.postConcat(matrixMirrorY);

				a = Bitmap.createBitmap(a, 0, 0, a.getWidth(), a.getHeight(), matrix, true);
			}

			//Append overlay if applicable
			if(OverlayOn) {
				Bitmap overlay = BitmapFactory.decodeResource(CameraActivity.this.getResources(), CurrentOverlayId);

				//Scale overlay so it matches frame size
				overlay = Bitmap.createScaledBitmap(overlay, a.getWidth(), a.getHeight(), false);

				//combine bitmaps
				a = CameraActivity.this.combineImages(overlay, a, false);
			}

			//Append readout if fetched
			if(getString(R.string.allow_text_readout).contentEquals("Y") && readoutText != null) {
				a = CameraActivity.this.combineImages(readoutText, a, false);
			}

			//Write scaled image to file
			try (FileOutputStream out = new FileOutputStream(tmpSaveFile)) {
				if (!a.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					tmpSaveFile = null;
				}
			} catch (Exception e) {
				tmpSaveFile = null;
			}

			//garbage collection
			if (readoutText != null) {
				readoutText.recycle();
			}
			b.recycle();

			//Return that file
			return tmpSaveFile;
		}

		@Override
		protected void onPostExecute(File file) {
			//Enable sharing and show full button set
			isLoadingFreeze = false;
			pb_share_loading.setVisibility(View.GONE);

			//Set tmp file var
			tmpFrozenPictureFile = file;

			if (file != null && !isLocked) {
				ll_share_controls.setVisibility(View.VISIBLE);
			}

			// In lock mode the capture records a failed scan: it is saved into the gallery folder
			// at once, counted through incrementLockTries, and the view unfreezes after 2500 ms.
			// The delayed check of imageFrozen skips the unfreeze if it already happened.
			if(isLocked) {
				//Auto-save this file to external storage now that lock is applied
				finalizeFileSave();

				//Unfreeze so user can continue to scan
				if (imageFrozen) {
					//wait before unfreezing (so if we have toast message, it displays)
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if(imageFrozen) {
								toggleFreeze();
							}
						}
					}, 2500);
				}

				//increment lock failure
				incrementLockTries();

				//Disable readout drawing cache
				tvReadout.setDrawingCacheEnabled(false);
				tvReadout.invalidate();
			}
		}
	}

	/**
	 * Draws top over bottom at the top-left into a new ARGB_8888 bitmap the size of bottom. When
	 * widths differ, top is first scaled to bottom's width keeping its aspect: a 720x120 readout
	 * on a 1440x1920 photo becomes 1440x240. Returns null if either bitmap or
	 * finalAppFolderLocation is null or that folder can't be created; with save true it also
	 * writes the result there as a timestamped JPEG.
	 */
	public Bitmap combineImages(Bitmap top, Bitmap bottom, boolean save) {
		if (this.finalAppFolderLocation == null || top == null || bottom == null) {
			return null;
		} else {
			Bitmap cs = null;
			int top_left = 0;
			int top_top = 0;

			//Scale the image to match the bottom if needed
			if(bottom.getWidth() != top.getWidth()) {
				float resizedHeightMultiplier = ((float)(bottom.getWidth()) / top.getWidth());
				int resizedHeight = (int)(top.getHeight() * resizedHeightMultiplier);
				top = Bitmap.createScaledBitmap(top, bottom.getWidth(), resizedHeight, true);
			}

			int width = bottom.getWidth();
			int height = bottom.getHeight();

			cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas comboImage = new Canvas(cs);

			comboImage.drawBitmap(bottom, 0f, 0f, null);
			comboImage.drawBitmap(top, top_left, top_top, null);

			//Optionally save the combined image
			OutputStream fout = null;
			File imageFile;
			File mediaStorageDir = new File(this.finalAppFolderLocation);

			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Log.d(getString(R.string.app_name), "failed to create directory");
					return null;
				}
			}

			if (save) {
				// Create a media file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				imageFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

				try {
					fout = new FileOutputStream(imageFile);

					cs.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				} catch (IOException e) {
					Log.e("combineImages", "problem combining images", e);
				}
			}

			return cs;
		}
	}

	/*
     * Compensate for the rotation of captured images
     */
	public static Bitmap rotate(Bitmap b, int degrees) {
		// Rotates about the center with filtering; createBitmap grows the result to fit, so a
		// 90-degree turn swaps width and height. When a new bitmap is made the input is recycled,
		// so callers must use only the returned one. Zero degrees or a null bitmap returns the
		// input unchanged.
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees,
					(float) b.getWidth() / 2, (float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				throw ex;
			}
		}
		return b;
	}

	/**
	 * Switches between torch and off, cancelling autofocus first and ignoring any failure there.
	 * It relies on mCamera being open.
	 */
	private void toggleLight() {
		try {
			mCamera.cancelAutoFocus();
		} catch (Exception ex) {

		}

		Camera.Parameters p = mCamera.getParameters();

		if (lightOn) {
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			lightOn = false;
			ivFlash.setImageResource(R.drawable.btn_flash_off);
		} else {
			ivFlash.setImageResource(R.drawable.btn_flash_on);
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			lightOn = true;
		}

		mCamera.setParameters(p);
	}

	/**
	 * Saves the frozen frame into the gallery folder through finalizeFileSave, inserts that file
	 * into MediaStore to get a content Uri other apps can read, and opens a chooser with the image
	 * and a store link. When nothing could be saved it only toasts, staying silent while a storage
	 * prompt is pending.
	 */
	private void doNativeImageShare() {
		if(tmpFrozenPictureFile == null) {
			Toast.makeText(this, "Unable to share image!", Toast.LENGTH_LONG).show();
		}

		// Save file
		File savedImageFile = finalizeFileSave();

		if (savedImageFile == null) {
			if (!waitingForFilePermission) {
				Toast.makeText(this, "Unable to share image!!", Toast.LENGTH_LONG).show();
			}
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmapImage = BitmapFactory.decodeFile(savedImageFile.getPath(), options);

			Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmapImage, "title", null));

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "https://catalog.studio.example/" + getString(R.string.app_name).toLowerCase().replace(" ", "-") + "/");
			shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
			startActivity(Intent.createChooser(shareIntent, "Share image using"));
		}
	}

	/**
	 * Wires the on-screen buttons; each feature button is shown only when its build flag is "Y",
	 * and the share row stays hidden until a frozen frame is ready.
	 */
	private void onScreenButtonInit() {
		ll_share_controls = findViewById(R.id.ll_share_controls);
		ll_share_controls.setVisibility(View.GONE);

		ImageView ivSettings = findViewById(R.id.ivSettings);
		save_picture = findViewById(R.id.save_pic);
		share_picture = findViewById(R.id.share_pic_no_facebook);
		share_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doNativeImageShare();
			}
		});

		ivFlash = findViewById(R.id.ivFlash);
		if (getString(R.string.allow_flash).contentEquals("Y")) {
			ivFlash.setVisibility(View.VISIBLE);
			ivFlash.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					toggleLight();
				}
			});
		} else {
			ivFlash.setVisibility(View.GONE);
		}
		ivFreeze = findViewById(R.id.ivFreeze);
		if (getString(R.string.allow_save).contentEquals("Y")) {
			ivFreeze.setVisibility(View.VISIBLE);
			ivFreeze.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleFreeze();
				}
			});
		} else {
			ivFreeze.setVisibility(View.GONE);
		}

		save_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalizeFileSave();
			}
		});

		ivSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openMenu();
				cameraPreview.setOnClickListener(screenTapped);
			}
		});

		//Show the settings button only if allowed and not launched from the lockscreen
		if(getString(R.string.allow_settings).contentEquals("Y") && !loadedFromLock) {
			ivSettings.setVisibility(View.VISIBLE);
		} else {
			ivSettings.setVisibility(View.GONE);
		}
	}

	private void completePremiumUpgrade() {
		//Update screen
		Toast.makeText(this, "Thank you for your support!", Toast.LENGTH_LONG).show();
		// Clears the banner from llAdContainer; that field is only set when onCreate loaded ads.
		llAdContainer.removeAllViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In lock mode or when launched from the lock screen every key is consumed, so back and
		// menu cannot leave the screen. Otherwise back first closes the end-side drawer, then
		// unfreezes, and only then falls through to the default handling.
		if (!isLocked && !loadedFromLock) {
			//back closes the menu or unfreezes the image
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
					closeMenu();
					return true;
				} else if (imageFrozen) {
					toggleFreeze();
					return true;
				}
			}
			//bring up selection menu
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
					closeMenu();
				} else {
					openMenu();
				}

				return true;
			}

			//preserve normal functions
			return super.onKeyDown(keyCode, event);
		} else {
			//eat function call
			return true;
		}
	}

	private void openMenu() {
		if(loadedFromLock) {
			return;
		}
		drawer_layout.openDrawer(GravityCompat.END);
	}

	private void closeMenu() {
		drawer_layout.closeDrawer(GravityCompat.END);
	}

	private void openURL(String url) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(myIntent);
	}

	/**
	 * Freezing captures the current frame through SaveImage and pins the orientation; unfreezing
	 * restarts the preview and resets the scanner in scan mode. Until a capture is composed,
	 * isLoadingFreeze makes further calls return at once.
	 */
	private void toggleFreeze() {
        /*
            Screen behaviour:
            - show a progress bar while the frozen image is being saved
        */

        //Catch double taps
        if (isLoadingFreeze) {
			return;
		}

		//Toggle freeze image
		if (imageFrozen) {
			ll_share_controls.setVisibility(View.GONE);
			ivFreeze.setImageResource(R.drawable.btn_freeze_off);
			mCamera.startPreview();
			imageFrozen = false;

			sb_zoom.setEnabled(true);

			this.unlockOrientation();

			if (getString(R.string.screen_tap_action).contentEquals("S")) {
				//Reset scanner display
				resetScanner();
			}
		} else {
			cameraPreview.setDrawingCacheEnabled(true);

			// Without a preview there is no camera to capture from, so the freeze stops before its
			// state is set.
			if (mPreview == null) {
				return;
			}
			isLoadingFreeze = true;
			pb_share_loading.setVisibility(View.VISIBLE);
			mPreview.setDrawingCacheEnabled(true);

			ivFreeze.setImageResource(R.drawable.btn_freeze_on);

			//Crank up async photo task and assign to 'this.tmpFrozenPictureFile'
			SaveImage();

			sb_zoom.setEnabled(false);
			// imageFrozen is set even when SaveImage deferred to the storage prompt, so the next
			// tap or back press unfreezes.
			imageFrozen = true;
			this.lockOrientation();
		}
	}

	/**
	 * Copies the cached frame to a new timestamped file in finalAppFolderLocation and returns it,
	 * or null with a toast when no frame exists or the copy fails. A folder that can't be created
	 * makes getOutputMediaFile return null, and the copy then throws into the catch. The success
	 * toast is skipped in lock mode.
	 */
	private File finalizeFileSave() {
		if (tmpFrozenPictureFile == null) {
			Toast.makeText(this, "Error saving image!", Toast.LENGTH_LONG).show();
			return null;
		} else {
			//Set up final file location
			File finalFileOutput = getOutputMediaFile(MEDIA_TYPE_IMAGE);

			//Copy the temp file into this file
			try {
				CameraActivity.copyFile(tmpFrozenPictureFile, finalFileOutput);
			} catch (Exception e) {
				Toast.makeText(this, "Error saving image!!", Toast.LENGTH_LONG).show();
				if (e.getMessage() != null) {
					Log.e(getString(R.string.app_name), e.getMessage());
				}
				return null;
			}

			//Popup saved message if activity isn't hidden
			if (!isLocked) {
				Toast.makeText(this, "Picture saved to " + finalFileOutput.getPath(), Toast.LENGTH_LONG).show();
			}

			return finalFileOutput;
		}
	}

	/**
	 * Copies src into dst through file channels, creating dst if needed; opening the output stream
	 * truncates any earlier content.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		if (!dst.exists()) {
			dst.createNewFile();
		}
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			inChannel = in.getChannel();
			out = new FileOutputStream(dst);
			outChannel = out.getChannel();
			long pos = 0;
			while (pos < inChannel.size()) {
				pos += outChannel.transferFrom(inChannel, 0, inChannel.size());
				outChannel.position(pos);
			}
		}
		finally {
			// Closing a channel obtained from a stream also closes that stream, so a stream is
			// closed directly only when its channel was never opened.
			if (inChannel != null) {
				inChannel.close();
			}
			else if (in != null) {
				in.close();
			}

			if (outChannel != null) {
				outChannel.close();
			} else if (out != null) {
				out.close();
			}
		}
	}

	private void unlockOrientation() {
		// Hands the orientation choice back to the system.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@SuppressWarnings("deprecation")
	private void lockOrientation() {
		// Pins the current orientation. Combining rotation with the screen's shape handles devices
		// whose natural orientation is landscape: at ROTATION_90 a device wider than tall gets
		// LANDSCAPE, while one taller than wide gets REVERSE_PORTRAIT.
		Display display = this.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int height;
		int width;
		// Display.getSize needs API 13; older releases read the separate width and height.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			height = display.getHeight();
			width = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
			width = size.x;
		}
		switch (rotation) {
			case Surface.ROTATION_90:
				if(width > height){
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				} else {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				}
			case Surface.ROTATION_180:
				if(height > width){
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				} else {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				}
			case Surface.ROTATION_270:
				if(width > height){
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				} else {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				}
			default :
				if(height > width){
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				} else {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				}
		}
	}

	/**
	 * Opens the saved-photos screen, unfreezing first. On Android 6.0 and later it asks for
	 * storage the first time, setting goneToPreview so the permission result opens the screen
	 * afterwards.
	 */
	private void loadFailures() {
		if(imageFrozen) {
			toggleFreeze();
		}

		//Check for storage permissions
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

		boolean hasSetupStoragePermissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && prefs.getBoolean("has_setup_storage_permission", false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasSetupStoragePermissions) {
			//pop permission up when user next returns
			goneToPreview = true;

			//Init permissions
			setUpStoragePermission();
		} else {
			Intent intent = new Intent(CameraActivity.this, FailedAttemptsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * lock_attempts is the lifetime total shown in the navbar; recent_lock_attempts counts since
	 * the last warning and is reset by showAlertWarning. The navbar is rebuilt so the new total
	 * shows at once.
	 */
	private void incrementLockTries() {
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		int lock_attempts = prefs.getInt("lock_attempts", 0);
		int recent_lock_attempts = prefs.getInt("recent_lock_attempts", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("lock_attempts", lock_attempts+1);
		editor.putInt("recent_lock_attempts", recent_lock_attempts+1);
		editor.apply();

		gooseUpNavbarOptions();
	}

	private void showAlertWarning() {
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// Reports the failed scans since the last warning by replacing "###" in the message, so
		// with 3 recorded the text carries "3". Yes opens the saved photos; No or dismissal
		// leaves, killing the process when launched from the lock screen.
		int recent_lock_attempts = prefs.getInt("recent_lock_attempts", 0);
		// create an alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.unauthorized_access_title));
		builder.setCancelable(true);

		//Yes action
		builder.setPositiveButton(getString(R.string.resp_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(CameraActivity.this, FailedAttemptsActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getString(R.string.resp_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(loadedFromLock) {
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					CameraActivity.this.finish();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(loadedFromLock) {
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					CameraActivity.this.finish();
				}
			}
		});
		builder.setMessage(getString(R.string.unauthorized_access_message).replace("###", Integer.toString(recent_lock_attempts)));

		//Create the dialog and display it
		AlertDialog alert = builder.create();
		alert.show();

		//All done, so reset the recent attempts counter
		SharedPreferences.Editor editor = prefs.edit();
		// The counter is reset as soon as the dialog is shown, since the message already holds the
		// number.
		editor.putInt("recent_lock_attempts", 0);
		editor.apply();

		//Clear the lock state
		isLocked = false;
		loadedFromLock = false;
	}

	private void setupOverlayButtons() {
		// Left and right step through overlays with wrap-around via OverlaySwitcher;
		// show_overlay_buttons "N" hides both.
		ImageView left = findViewById(R.id.iv_overlay_left);
		ImageView right = findViewById(R.id.iv_overlay_right);

		if (getString(R.string.show_overlay_buttons).contentEquals("N")) {
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		} else {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);

			left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					OverlaySwitcher(-1);
				}
			});
			right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					OverlaySwitcher(1);
				}
			});
		}
	}

	private void chanceForInterstitial() {
			// Premium users never get the interstitial chance.
			if (!getIsPremium() && ih != null) {
				ih.chanceToShowOneTimeNonAdmobInterstitial();
			}
	}

	//Handles navbar menu picks by tag
	private NavbarFragment.onItemSelectedListener navItemSelected = new NavbarFragment.onItemSelectedListener() {
		@Override
		public void onItemSelected(NavbarItem command) {
			// Each pick closes the drawer and is tracked, then dispatched by tag; a missing or
			// unknown tag does nothing further.
			closeMenu();

			//Track menu pick
			ah.trackEvent("Menu Option", "Selected", command.getText(), false);

			//Check tag for destination
			if (command.getTag() != null && command.getTag().contentEquals("shareapp")) {
				String strShareUrl = aap.getShareURL();

				//Launch share intent
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_TEXT, strShareUrl);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			} else if (command.getTag() != null && command.getTag().contentEquals("fanmail")) {
				FanmailHelper.PresentFanmail(CameraActivity.this, getString(R.string.app_name));
			} else if (command.getTag() != null && command.getTag().contentEquals("sponsor")) {
				ah.trackEvent("Interstitial", "Requested", getString(R.string.app_name), true);
				ih.setShowNoMessages(true);
				ih.showInterstitial();
			} else if (command.getTag() != null && command.getTag().contentEquals("premium")) {
				// The platform code becomes a display label for tracking: "2" and "3" each have
				// their own, and any other code gets the third.
				String platform = aap.getPlatform().contentEquals("2") ? "Google Play" : "PayPal";
				platform = aap.getPlatform().contentEquals("3") ? "Amazon Appstore" : platform;
				ah.trackProductImpression(getString(R.string.app_name) + " Premium Upgrade", platform);

				// A logged-in account's session values are passed to the purchase; otherwise nulls
				// are sent.
				if (navbarFragment != null && navbarFragment.getApeAppsAccountHelper() != null && navbarFragment.getApeAppsAccountHelper().getIsAccountLoggedIn()) {
					ph.removeAds(getString(R.string.app_price), aap.getApeMarketId(), navbarFragment.getApeAppsAccountHelper().getSidA(), navbarFragment.getApeAppsAccountHelper().getSidB(), navbarFragment.getApeAppsAccountHelper().getSidC());
				} else {
					ph.removeAds(getString(R.string.app_price), aap.getApeMarketId(), null, null, null);
				}
			} else if (command.getTag() != null && command.getTag().contentEquals("failedattempts")) {
				loadFailures();
			} else if (command.getTag() != null && command.getTag().contentEquals("instructions")) {
				MessageWindow.showStringMessage(CameraActivity.this, getString(R.string.instructions_header), getString(R.string.first_run_message), getString(R.string.app_name_localized), getString(R.string.instructions_confirm));
			} else if (command.getTag() != null && command.getTag().contentEquals("lockscreen")) {
				SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
				// The preference is flipped, and the toast and service start follow the old value:
				// enabling starts LockService, disabling only clears the flag.
				boolean use_lock_screen = prefs.getBoolean("use_lock_screen", false);

				//Toggle the lock screen for the user
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("use_lock_screen", !use_lock_screen);
				editor.apply();

				gooseUpNavbarOptions();

				if (use_lock_screen) {
					Toast.makeText(CameraActivity.this, "Lockscreen Disabled", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(CameraActivity.this, "Lockscreen Enabled", Toast.LENGTH_LONG).show();

					//Init service
					startService(new Intent(CameraActivity.this, LockService.class));
				}
			} else if (command.getTag() != null && command.getTag().contentEquals("overlay")) {
				OverlaySwitcher(1);
			}
		}
	};

	public void shareTextToFacebook(String message) {
		if (navbarFragment == null) {
		}
	}

	public void addNavbarItem(String text, String image, String color, String tag) {
		// Both navbar helpers use navbarFragment directly and need it non-null.
		NavbarItem ni = new NavbarItem(text, image, color, tag);
		navbarFragment.addPrimaryCommand(ni);
	}

	public void resetNavbar() {
		navbarFragment.clearPrimaryCommands();
	}

	private void gooseUpNavbarOptions() {
		//Reset the nav bar in case of updates
		resetNavbar();

		//Check to see if we're allowed to show the lock button
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

		// Platform code "3" never gets the lock entries.
		if (getString(R.string.allow_lock).contentEquals("Y") && !getString(R.string.current_platform).contentEquals("3")) {
			boolean use_lock_screen = prefs.getBoolean("use_lock_screen", false);
			String button_color;
			// The lock entry gets one color while the lock screen is on and another while it is
			// off.
			if (use_lock_screen) {
				button_color = "#4CAF50";
			} else {
				button_color = "#F44336";
			}

			String locktext = getString(R.string.lock_screen_option).replace("###", getString(R.string.app_name_localized));
			addNavbarItem(locktext, "lock", button_color, "lockscreen");

			//Update lock attempts if available
			int lock_attempts = prefs.getInt("lock_attempts", 0);
			// The failed-attempts entry appears only once at least one attempt is recorded,
			// labelled with the total, such as "(3)" after three.
			if (lock_attempts > 0) {
				String lockerdocktext = getString(R.string.failed_access_header) + " (" + lock_attempts + ")";

				addNavbarItem(lockerdocktext, "skull", null, "failedattempts");
			}
		} else if (getString(R.string.allow_save).contentEquals("Y") || (getString(R.string.allow_text_readout).contentEquals("Y") && getString(R.string.screen_tap_action).contentEquals("S"))) {
			// Builds without the lock reuse the failedattempts tag, so this entry opens the same
			// saved-photos screen through loadFailures.
			addNavbarItem(getString(R.string.saved_photos), "camera", null, "failedattempts");
		}

		if (getString(R.string.show_firsttime_alert).contentEquals("Y")) {
			addNavbarItem(getString(R.string.instructions_header), "list", null, "instructions");
		}

		if (!getString(R.string.overlay_count).contentEquals("0")) {
			addNavbarItem(getString(R.string.change_theme), "crop", null, "overlay");
		}
	}

	//Scan animation listener, shows the scan result when the scan bar finishes
	private AnimationListener animationListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			//Unlock the orientation
			unlockOrientation();
			ivLock.setImageResource(R.drawable.btn_lock_deny);
			ivScanBar.setVisibility(View.GONE);
			mp.stop();
			mp.release();
			if (allowAccess) {
				//Pick a scan result from the possible scan codes in translation file
				String[] scanresults = getString(R.string.dbl_tap_scan).split(",");
				//get range
				String integer_readout;
				try {
					int minRange = Integer.parseInt(scanresults[0]);
					int maxRange = Integer.parseInt(scanresults[1]);

					// add 1 to make the range inclusive
					int randomNum = minRange + (int) (Math.random() * ((maxRange - minRange) + 1));

					//Convert integer to string
					integer_readout = Integer.toString(randomNum);
				} catch (Exception ex) {
					integer_readout = scanresults[new Random().nextInt(scanresults.length)];
				}

				//Append prefix and postfix for results
				String final_readout = getString(R.string.scan_result_pre) + " " + integer_readout + " " + getString(R.string.scan_result_post);

				//Display result message
				tvReadout.setText(final_readout);
				tvReadout.setTextColor(Color.parseColor(getString(R.string.dbl_done_color)));

				//Play the done sound effect
				mp = MediaPlayer.create(CameraActivity.this, R.raw.done);
				mp.setOnCompletionListener(MediaPlayer::release);
				mp.start();

				//Switch out lock image to show granted access
				ivLock.setImageResource(R.drawable.btn_lock_accept);

				// In lock mode a granted scan leaves the screen after 400 ms from the lock screen
				// or 1200 ms otherwise, first showing the warning if failed attempts were recorded
				// since the last one.
				if (isLocked) {
					long SEQ_MAX_TIME;
					if (loadedFromLock) {
						SEQ_MAX_TIME = 400;
					} else {
						SEQ_MAX_TIME = 1200;
					}

					//give user time to see the results and then exit or resume activity depending on where we entered
					new Handler().postDelayed(new Runnable() {
						public void run() {
							//Scanning done
							isScanning = false;

							//Allow them to navigate (but only if menu is allowed)
							drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
							if (getString(R.string.allow_settings).contentEquals("Y")) {
								ImageView ivSettings = findViewById(R.id.ivSettings);
								ivSettings.setVisibility(View.VISIBLE);
							}

							//Show failed attempts warning if applicable
							SharedPreferences prefs = CameraActivity.this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
							int recent_lock_attempts = prefs.getInt("recent_lock_attempts", 0);
							if(recent_lock_attempts > 0) {
								showAlertWarning();
							} else {
								if (loadedFromLock) {
									android.os.Process.killProcess(android.os.Process.myPid());
								} else {
									CameraActivity.this.finish();
								}
							}
						}
					}, SEQ_MAX_TIME);

				} else {
					// Outside lock mode the result stays for 3200 ms before the welcome text
					// returns.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							resetScanner();
						}
					}, 3200);
				}
			} else {
				//Single tap, so display the failed scan result
				String[] scanresults = getString(R.string.single_tap_scan).split(",");

				//get range
				String integer_readout;
				try {
					int minRange = Integer.parseInt(scanresults[0]);
					int maxRange = Integer.parseInt(scanresults[1]);

					// add 1 to make the range inclusive
					int randomNum = minRange + (int) (Math.random() * ((maxRange - minRange) + 1));

					//Convert integer to string
					integer_readout = Integer.toString(randomNum);
				} catch (Exception ex) {
					integer_readout = scanresults[new Random().nextInt(scanresults.length)];
				}

				//Append prefix and postfix for results
				String final_readout = getString(R.string.scan_result_pre) + " " + integer_readout + " " + getString(R.string.scan_result_post);

				//Display result message
				tvReadout.setText(final_readout);
				tvReadout.setTextColor(Color.parseColor(getString(R.string.scan_done_color)));

				//Play the done sound effect
				mp = MediaPlayer.create(CameraActivity.this, R.raw.done);
				mp.setOnCompletionListener(MediaPlayer::release);
				mp.start();

				//Freeze the image
				toggleFreeze();

				//Set a wait timer
				new Handler().postDelayed(new Runnable() {
					public void run() {
						chanceForInterstitial();
					}
				}, 500);
			}
		}
	};

	private OnClickListener screenTapped = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//Handle any screen actions
			if (getString(R.string.screen_tap_action).contains("N")) {
				//do nothing
			} else {
				//Handle audio if enabled
				if (getString(R.string.screen_tap_action).contains("A")) {
					PlayAudio();
				}

				if (getString(R.string.screen_tap_action).contains("S")) {
					if (imageFrozen) {
						toggleFreeze();
					} else {
						initiateScan();
					}
				}

				if (getString(R.string.screen_tap_action).contains("M")) {
					String[] messages = getString(R.string.screen_tap_message).split(",");
					Random rand = new Random();
					int randomMsg = rand.nextInt(messages.length);
					String strMessage = messages[randomMsg];
					tvReadout.setText(strMessage);
					tvReadout.setTextColor(Color.parseColor(ThemeSetter.getForeground(getString(R.string.app_theme))));
				}

				if (getString(R.string.screen_tap_action).contains("F")) {
					if (mCamera != null) {
						try {
							// autoFocus with a null callback starts focusing without reporting
							// back; a camera that refuses is ignored.
							mCamera.autoFocus(null);
						} catch (Exception ex) {

						}
					}
				}
			}
		}
	};
}
