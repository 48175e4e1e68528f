/*
 * Shows a picked photo, or a video's thumbnail, full screen and shares it by email, MMS or
 * Facebook. onCreate turns the URI from the "pic_uri" or "vid_uri" extra into a file path through
 * MediaStore, saves it as "sharepath" in the default SharedPreferences and displays it. The share
 * icon slides up an action sheet and dims the top-bar icons; choosing an option or cancelling
 * slides it down again. A Facebook share is a login with a share type, after which FbreadyToShare
 * posts the stored path; onActivityResult hands results to the active Facebook Session.
 */
package com.velderix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velderix.VelderixUtils;
import com.velderix.R;
import com.velderix.facebook.FacebookBean;
import com.velderix.facebook.FacebookCallback;
import com.velderix.facebook.FacebookConstants;
import com.velderix.facebook.FacebookHelper;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class FullScreenActivity extends Activity implements  View.OnClickListener, FacebookCallback {
	
	private ImageView mFullImageView, mCrossImageView, mShareImageView;
	private LinearLayout mActionLayout;
	private RelativeLayout mTopBarLayout,mShareOptionEmail, mShareOptionMms, 
	mShareOptionFb , mShareOptionGPlus;
	private TextView mCancelTextView;
	private FacebookHelper mFbLogin;
	private Uri mShareUri;
	/**
	 * Also persisted as "sharepath" so the Facebook callback can read it later.
	 */
	private String mSharePath = "";
	private SharedPreferences mPreference;
	/**
	 * Set only when the "pic_uri" extra is present; it picks the MIME type for email/MMS and the
	 * Facebook share type.
	 */
	private boolean mIsImageMode = false;
	/**
	 * Kept so a repeated offline tap cancels the previous toast instead of queueing another.
	 */
	private Toast mToast;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen);
		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
		mFullImageView = (ImageView)findViewById(R.id.full_image);
		mCrossImageView = (ImageView)findViewById(R.id.cross);
		mShareImageView = (ImageView)findViewById(R.id.share);
		mActionLayout = (LinearLayout)findViewById(R.id.share_action_sheet);
		mTopBarLayout = (RelativeLayout) findViewById(R.id.full_top_layout);
		mCancelTextView = (TextView)findViewById(R.id.cancel_share_actionsheet);
		mShareOptionEmail = (RelativeLayout)findViewById(R.id.email);
		mShareOptionMms = (RelativeLayout)findViewById(R.id.mms);
		mShareOptionFb = (RelativeLayout)findViewById(R.id.fb);
		mShareOptionGPlus = (RelativeLayout)findViewById(R.id.gplus);
		// This activity is passed both as the context and as the callback that receives
		// FbreadyToShare and the other Facebook events.
		mFbLogin = new FacebookHelper(this, this, ""); 

		// A "pic_uri" extra selects image mode; otherwise the "vid_uri" extra is read.
		if(getIntent().hasExtra("pic_uri")){
			mIsImageMode = true;
			mShareUri=Uri.parse(getIntent().getStringExtra("pic_uri"));
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(
	                mShareUri, filePathColumn, null, null, null);
	        // Only the first row of the query result is used.
	        cursor.moveToFirst();

	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        mSharePath = cursor.getString(columnIndex);  
	        cursor.close();
	        // commit() writes synchronously, so the path is stored before any share can start.
	        mPreference.edit().putString("sharepath", mSharePath).commit();
	        // The screen's size is passed as the requested size, so a large photo is decoded smaller.
	        DisplayMetrics screen = getResources().getDisplayMetrics();
	        Bitmap imageBitmap = VelderixUtils.decodeSampledBitmapFromResource(mSharePath, screen.widthPixels, screen.heightPixels);
	        mFullImageView.setImageBitmap(imageBitmap);
	        
		}
		else{
			mShareUri = Uri.parse(getIntent().getStringExtra("vid_uri"));
			// _ID is needed for the thumbnail lookup, DATA for the file path that gets shared.
			String[] filePathColumn = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };

			Cursor cursor = getContentResolver().query(
					mShareUri, filePathColumn, null, null, null);
			cursor.moveToFirst();

			long  videoId = cursor.getLong(cursor.getColumnIndex(filePathColumn[0]));
			mSharePath = cursor.getString(cursor.getColumnIndex(filePathColumn[1]));
			cursor.close();
			mPreference.edit().putString("sharepath", mSharePath).commit();
			// The video is shown as its MINI_KIND thumbnail, cropped to fill the view.
			Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
					getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
			mFullImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mFullImageView.setImageBitmap(bitmap );
		}
		mCrossImageView.setOnClickListener(this);
		mShareImageView.setOnClickListener(this);
		mCancelTextView.setOnClickListener(this);
		mShareOptionEmail.setOnClickListener(this);
		mShareOptionMms.setOnClickListener(this);
		mShareOptionFb.setOnClickListener(this);
		mShareOptionGPlus.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; each share option hides the action sheet before
		// acting.
		switch (v.getId()) {
		case R.id.cross:
			finish();
			break;
		case R.id.share:
			showActionSheet();
			break;
		case R.id.fb:
			hideActionSheet();
			// When offline, any toast still showing is cancelled and replaced with the connection
			// message.
			if(VelderixUtils.isNetworkAvailable(FullScreenActivity.this)){
				shareViaFacebook();
			}
			else{
				if(mToast!=null){
					mToast.cancel();
				}
				mToast = Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_SHORT);
				mToast.show();
			}
			break;
		case R.id.email:
			hideActionSheet();
			// true targets the Gmail package prefix, false the MMS package prefix.
			shareViaEmail(true);
			break;
		case R.id.mms:
			hideActionSheet();
			shareViaEmail(false);
			break;
		case R.id.cancel_share_actionsheet:
			hideActionSheet();
			break;
		default:
			break;
		}
	}

//SHARING LOGIC
	private void hideActionSheet() {
		// Visibility is changed before the animation call, so showViewAnimation receives GONE and
		// plays the slide-down; the two icons are then re-enabled.
		mActionLayout.setVisibility(View.GONE);  
		showViewAnimation(mActionLayout.getVisibility());
		enableDisableView(true, mCrossImageView, mShareImageView);
	}

	@Override
	public void onBackPressed() {
		// While the action sheet is open, back only closes it.
		if(mActionLayout.getVisibility() == View.VISIBLE){
			hideActionSheet();
		}
		else{
			super.onBackPressed();
		}
	}
	
	private void shareViaFacebook() {
		// FB_SHARE_IMAGE_SD and FB_SHARE_VID_SD come back as the type in FbreadyToShare, where they
		// choose the post name.
		if(mIsImageMode)
			mFbLogin.login(FacebookConstants.FB_SHARE_IMAGE_SD);
		else
			mFbLogin.login(FacebookConstants.FB_SHARE_VID_SD);
	}
	/**
	 * Builds an ACTION_SEND intent with a MIME type taken from mIsImageMode and lists the
	 * activities that can handle it. The first match whose package starts with the chosen prefix
	 * gets an explicit intent carrying the URI and a subject. With no match, email shows a toast,
	 * and a video for MMS falls back to a fixed compose activity.
	 */
	private void shareViaEmail(boolean isEmail) {
		Intent objIntent = new Intent(Intent.ACTION_SEND);
		if(mIsImageMode)
			objIntent.setType("image/*");
		else
			objIntent.setType("video/*");
		
		PackageManager pm = getApplicationContext().getPackageManager();
	    List<ResolveInfo> matches = pm.queryIntentActivities(objIntent, 0);
	    boolean matchFound = false;
	    String packageName= "";
	    if(isEmail)
	    	packageName = "com.google.android.gm";
	    else
	    	packageName = "com.android.mms";
	    for (final ResolveInfo info : matches) {
	        // startsWith also accepts packages that only share the prefix; the break keeps the
	        // first one found.
	        if (info.activityInfo.packageName.startsWith(packageName)){
	        	ComponentName name=new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
	        	Log.e(packageName, info.activityInfo.packageName);
	            objIntent.setPackage(info.activityInfo.packageName);
	            objIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	            // The target starts in its own task and, because of NO_HISTORY, is not kept on the
	            // back stack once the user leaves it.
	            objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_NO_HISTORY);
	            objIntent.putExtra(Intent.EXTRA_STREAM,mShareUri);
	            objIntent.putExtra(Intent.EXTRA_SUBJECT, "VeldeRix");
	            // Setting the component pins the exact activity found, not only its package.
	            objIntent.setComponent(name);
	            matchFound = true;
	            break;
	         }
	    }
	    if(matchFound)
	    	startActivity(objIntent);
	    else if(isEmail) 
	    	Toast.makeText(this, "Can't send your file", Toast.LENGTH_SHORT).show();
	    else if(!mIsImageMode){
	    	Intent videoIntent = new Intent(Intent.ACTION_SEND);
	    	videoIntent.setType("video/mp4");
	    	videoIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
	    	videoIntent.putExtra(Intent.EXTRA_STREAM,mShareUri);
	    	// The fallback component may not exist on the device, so a launch failure is caught
	    	// and reported with a toast.
	    	try
	    	{
	    		startActivity(videoIntent);
	    	}
	    	catch (Exception e)
	    	{
	    		Toast.makeText(this, "Can't send your file", Toast.LENGTH_SHORT).show();
	    		e.printStackTrace();
	    	}
	    }
	}

	private void showActionSheet() {
		// Acts only when the sheet is hidden, so repeated taps do not replay the slide-up or dim
		// the icons twice.
		if(mActionLayout.getVisibility() == View.GONE){
			mActionLayout.setVisibility(View.VISIBLE);
			showViewAnimation(mActionLayout.getVisibility());
			enableDisableView(false, mCrossImageView, mShareImageView);

		}
	}
	/**
	 * MULTIPLY with white leaves the icon colours unchanged and gray darkens them, giving a
	 * disabled look. Each view must have a drawable set.
	 */
	private void enableDisableView(boolean enable, ImageView...imageViews) {
		
		for (ImageView view : imageViews) {
			Drawable img = view.getDrawable();
			if(enable){
				img.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				view.setEnabled(true);
				}
			else{
				img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				view.setEnabled(false);
			}

		}
	}

	/**
	 * Slides the sheet between half the screen height below its place and its place; on a 1920 px
	 * tall screen it moves between 960 px and 0 over 300 ms.
	 */
	private void showViewAnimation(int visibility){
		// Get the size of the screen
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);   
		TranslateAnimation transanim;
		int height = metrics.heightPixels;
		if(visibility == View.GONE){
			transanim = new TranslateAnimation( 0, 0, 0f, height/2);
		}
		else{
			transanim = new TranslateAnimation( 0, 0, height/2,0f);
		}
		// fillAfter holds the end position until the delayed clearAnimation at 500 ms, which is
		// after the 300 ms run. The layout then shows its real GONE or VISIBLE state.
		transanim.setFillAfter(true);
		transanim.setDuration(300);
		mActionLayout.startAnimation(transanim);
		mActionLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				mActionLayout.clearAnimation();
			}
		},500);

	}


	/**
	 * The login result is not used here; sharing continues when FbreadyToShare is called.
	 */
	@Override
	public void FbafterLogin(FacebookBean user) {
		
	}
	
	//END SHARING LOGIC

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		// Results go only to the active Facebook Session, and only when one exists.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(this, requestCode,
					responseCode, data);
	}
	@Override
	public void FbreadyToShare(int type) {
		// The post name depends on the share type passed to login; any other type leaves the
		// bundle empty.
		Bundle commonParams = new Bundle();
		switch (type ) {

		case FacebookConstants.FB_SHARE_IMAGE_SD:
			commonParams.putString("name", "VeldeRix Share-Pic");
			break;
		case FacebookConstants.FB_SHARE_VID_SD:
			commonParams.putString("name", "VeldeRix Share-Vid");
			break;
		}
		try {

			Toast.makeText(this, "Sharing started..", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path is read back from preferences and holds the same value that onCreate wrote to
		// mSharePath.
		mFbLogin.share(commonParams,true, mPreference.getString("sharepath", ""));
	}


	@Override
	public void gotFacebookFriends(List<GraphUser> response) {
		
	}
	@Override
	public void fbErrorOccured(String message) {
		// Facebook errors are only logged; the user sees no message.
		Log.e("fberror", message);
		
	}

}
