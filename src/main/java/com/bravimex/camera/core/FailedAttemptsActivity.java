/*
 * Lists every file in the app's picture folder in a grid and lets the user share a tapped image.
 * The folder is a custom path from preferences or, by default, the app-named folder under public
 * Pictures. The grid is rebuilt from disk on each onResume, and the item listener indexes the same
 * list the adapter shows. Social link buttons are shown or hidden by string resources and open
 * their links in a browser.
 */
package com.bravimex.camera.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.bravimex.apps.library.ThemeSetter;

import java.io.File;
import java.util.ArrayList;

public class FailedAttemptsActivity extends AppCompatActivity {
	
	private CameraApplication application;
	private ApeAppsPromotion aap;
	private AnalyticsHelper ah;
	private GridView gvMain;
	private ArrayList<Failure> failureList;
	private FailureAdapter adapter;
	private String finalAppFolderLocation;
	
	//social buttons
	private ImageView ivFacebook;
	private ImageView ivGooglePlus;
	private ImageView ivYoutube;
	private ImageView ivTwitter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		//get custom location for photo/video storage
		SharedPreferences sharedPrefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// For example, with no custom_app_folder_location stored and an app name of "My App", the
		// path is the public Pictures directory followed by /My App.
		finalAppFolderLocation = sharedPrefs.getString("custom_app_folder_location", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.app_name));
		
		application = (CameraApplication) getApplication();
		aap = application.getApeAppsPromotion();
		// Both helpers are created in CameraApplication.onCreate, which runs before any activity.
		ah = application.getAnalyticsHelper();
		
		// The theme is set before super.onCreate and setContentView so it is in place when the
		// views are inflated; the action bar step follows once the activity is created.
		ThemeSetter.setTheme(this, getString(R.string.app_theme));
		super.onCreate(savedInstanceState);
		ThemeSetter.setActionBar(this, getString(R.string.app_theme));
		
		ah.trackScreen(getClass().getSimpleName(), true);
		
		setContentView(R.layout.failedlist);
		gvMain = findViewById(R.id.failed_grid);
		this.setTitle(getString(R.string.failed_access_header));
		setupSocialButtons();

		// When lock mode is off ("N"), the header shows the saved photos title instead.
		if (getString(R.string.allow_lock).contentEquals("N"))
		{
			this.setTitle(getString(R.string.saved_photos));
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Reloading here picks up files saved while the activity was in the background.
		reloadGrid();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
		
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent args)
	{
		super.onActivityResult(requestCode, resultCode, args);
	}	
	
	private void reloadGrid()
	{
		// failureList and the adapter are replaced together so that positions in the click
		// listener match the cells shown.
		failureList = getFailures();
		adapter = new FailureAdapter(this, failureList);
		gvMain.setAdapter(adapter);
		gvMain.setOnItemClickListener(failureSelected);
	}
	
	private OnItemClickListener failureSelected = new OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{		
			// failureList is the list the adapter holds, so position picks the tapped file. Each
			// tap inserts a new MediaStore entry to get a shareable URI; a file that is no picture
			// gets none and shares nothing.
			Bitmap bm = BitmapFactory.decodeFile(failureList.get(position).getFile().getPath());
			String path = MediaStore.Images.Media.insertImage(getContentResolver(), bm, "title", null);
			if (path == null) {
				return;
			}
			Uri uri = Uri.parse(path);

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			// The share text ends with the app name in lower case, with spaces turned to hyphens;
			// for example, "My App" becomes "my-app".
			share.putExtra(Intent.EXTRA_TEXT, "https://apps.vendor.example/" + getString(R.string.app_name).toLowerCase().replace(" ", "-") + "/");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(share, "Share image using"));
		}

	};
	
	private ArrayList<Failure> getFailures()
	{
		ArrayList<Failure> internalList = new ArrayList<>();
		
		File sourceFolder = new File(finalAppFolderLocation);
		
		// A missing folder is created; if that fails, the grid stays empty.
		if (!sourceFolder.exists()) 
		{
			if (!sourceFolder.mkdirs())
			{
				Log.d(getString(R.string.app_name), "failed to create directory");
				return internalList;
			}
		}
		
		// listFiles returns null when the path is not a readable directory, which leaves the list
		// empty.
		if (sourceFolder.listFiles() != null)
		{
			File [] files = sourceFolder.listFiles();
			for (File file : files) 
			{
				Failure item = new Failure();
				item.setFile(file);
				item.setName(file.getName());
				
				// Inserting at index 0 reverses the order that listFiles returns. Subfolders and
				// non-image files are listed too.
				internalList.add(0, item);
			}
		}
		
		return internalList;
	}
	
	private void setupSocialButtons()
	{
		ivFacebook = findViewById(R.id.btn_social_facebook);
		ivGooglePlus = findViewById(R.id.btn_social_gplus);
		ivYoutube = findViewById(R.id.btn_social_youtube);
		ivTwitter = findViewById(R.id.btn_social_twitter);
		
		// A resource value of "0" hides a button; any other value is the link opened on tap. The
		// Google Plus button is always hidden.
		if (getString(R.string.social_link_facebook).contentEquals("0"))
			ivFacebook.setVisibility(View.GONE);
		else
			ivFacebook.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					openURL(getString(R.string.social_link_facebook));	
				}
			});
		
		//hide google plus button
		ivGooglePlus.setVisibility(View.GONE);
		
		if (getString(R.string.social_link_twitter).contentEquals("0"))
			ivTwitter.setVisibility(View.GONE);
		else
			ivTwitter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					openURL(getString(R.string.social_link_twitter));	

				}
			});
		
		if (getString(R.string.social_link_youtube).contentEquals("0"))
			ivYoutube.setVisibility(View.GONE);
		else
			ivYoutube.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					openURL(getString(R.string.social_link_youtube));	
				}
			});
	}
	
	private void openURL(String url)
	{
		// startActivity throws if no installed app can handle ACTION_VIEW for this URI.
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( url ) );
		startActivity( browse );
	}
}
