/*
 * Builds one promotion helper and one analytics helper per process and sets up the shared image
 * loader before any activity runs. Activities reach the helpers through the two getters, which
 * return null if called before onCreate has finished. attachBaseContext installs MultiDex before
 * onCreate runs, and onLowMemory asks the runtime for a garbage collection.
 */
package com.bravimex.camera.core;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.facebook.ads.AudienceNetworkAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class CameraApplication extends MultiDexApplication {
	
	private ApeAppsPromotion aap;
	private AnalyticsHelper ah;
	
	@Override
	public void onCreate() 
	{
		String s_currentVersion;
		try 
		{
			// If the package lookup fails, version "0" is passed on to both helpers.
			s_currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName; 
		} 
		catch (Exception e) 
		{
			s_currentVersion = "0";
		}
		
		String s_app_name = getString(R.string.app_name);
		String s_ape_id = getString(R.string.ape_market_id);
		String s_package = getPackageName();
		String s_market = getString(R.string.current_platform);
		String s_tracker_code = getString(R.string.analytics_id);
		String s_app_name_localized = getString(R.string.app_name_localized);
		String s_apeapps_guid = getString(R.string.ape_apps_guid);		
		String s_file_provider = getString(R.string.file_provider_string);
		
		aap = new ApeAppsPromotion(this, s_app_name, s_ape_id, s_currentVersion, s_package, s_market, s_app_name_localized, s_apeapps_guid, s_file_provider);
		// The analytics helper takes its version from the promotion helper, so aap must be built
		// first.
		ah = new AnalyticsHelper(this, s_tracker_code, s_app_name, aap.getAppVersion(), s_market);
		
		//universal imageloader setup
		 DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	     .cacheInMemory(true)
	     .cacheOnDisk(true)
	     .bitmapConfig(Bitmap.Config.RGB_565)
	     .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	     .build();
		
		 // Any displayImage call without its own options, such as the one in FailureAdapter, uses
		 // these defaults: memory and disk caching, RGB_565 bitmaps at two bytes per pixel with no
		 // alpha, and integer downsampling on decode.
		 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		     .defaultDisplayImageOptions(defaultOptions)
		     .build();
		 // init must run once before any ImageLoader.getInstance().displayImage call.
		 ImageLoader.getInstance().init(config); 
	    // End imageLoader configuration

		
		super.onCreate();
		if (AudienceNetworkAds.isInAdsProcess(this)) {
			return;
		}
	}
	
	@Override
	public void onLowMemory() 
	{
		Runtime.getRuntime().gc();
		super.onLowMemory();
	}
	
	public ApeAppsPromotion getApeAppsPromotion()
	{
		return aap;
	}
	
	public AnalyticsHelper getAnalyticsHelper()
	{
		return ah;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	
}
