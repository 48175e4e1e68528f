/*
 * Hosts one camera fragment in R.id.container and routes user input to it. Volume keys take a
 * picture through the current fragment, and back either closes the fragment's settings sheet or
 * asks before exiting. A gallery pick made through startGallery comes back in onActivityResult and
 * is opened in FullScreenActivity. mCurrent is the shared state every handler reads, so it is set
 * in onCreate before any key or back event can arrive.
 */
package com.velderix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.velderix.R;

public class CameraActivity extends Activity {

	private final static String TAG = CameraActivity.class.getSimpleName();
	private VelderixCameraFragment mCurrent = null;
	private VelderixCameraFragment mStd     = null;
	private VelderixCameraFragment mFfc     = null;
	/**
	 * Computed once when the activity object is constructed and passed to the first fragment
	 * created in onCreate.
	 */
	private boolean mHasTwoCameras = Camera.getNumberOfCameras() > 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only one Samsung model gets the untitled fullscreen window; requestWindowFeature has to
		// run before setContentView or the platform throws.
		if(Build.MANUFACTURER.equals("samsung"))
			if(Build.MODEL.equals("SGH-T999L")){
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						             WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		setContentView(R.layout.activity_camera);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The fragment is held in mCurrent as well as added, so later key and back events reach
		// the fragment that is on screen.
		mCurrent = VelderixCameraFragment.newInstance(mHasTwoCameras);
		getFragmentManager().beginTransaction().replace(R.id.container, mCurrent).commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 100 and 200 come from startGallery: for example startGallery(intent, true)
		// uses 100, so the picked URI is sent as "pic_uri"; 200 sends it as "vid_uri".
		if(resultCode == RESULT_OK && requestCode == 100){
			// A cancelled pick or one with no data opens nothing.
			if(data == null)
				return;
			Uri selectedImageUri = data.getData();
			Intent imageIntent = new Intent(CameraActivity.this,FullScreenActivity.class);
			imageIntent.putExtra("pic_uri", selectedImageUri.toString());
			startActivityForResult(imageIntent, 1);
		}
		else if(resultCode == RESULT_OK && requestCode == 200){
			if(data == null)
				return;
			Uri selectedVideoUri = data.getData();
			Intent videoIntent = new Intent(CameraActivity.this,FullScreenActivity.class);
			videoIntent.putExtra("vid_uri", selectedVideoUri.toString());
			startActivityForResult(videoIntent, 2);
		}
	}

	/**
	 * Call back for changing the camera mode between STD & FFC
	 * @param isFFC 
	 */
	public void changeCameraMode(boolean isFFC) {
		// The new fragment gets the opposite of isFFC: true builds newInstance(false) into mStd,
		// false builds newInstance(true) into mFfc, and every call creates a fresh fragment
		// instead of reusing the stored one.
		if(isFFC) {
			mStd = VelderixCameraFragment.newInstance(false);
			mCurrent = mStd;
		}
		else {
			mFfc = VelderixCameraFragment.newInstance(true);
			mCurrent = mFfc;
		}
		// Replacing the container makes the new mCurrent the target of later volume keys and back
		// presses.
		getFragmentManager().beginTransaction().replace(R.id.container, mCurrent).commit();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Both volume keys are consumed by returning true, so they never change the volume while
		// this activity has focus.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			Log.d(TAG, "Stick's button pressed");
			// Selfie stick buttons arrive as volume keys
			mCurrent.takePictureFromStick();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the fragment's settings sheet; the exit dialog appears only when the
		// sheet is already hidden.
		if(mCurrent.isActionSheetVisibile()){
			mCurrent.hideSettingView();
		}
		else{
			showConfirmationDialog();		
		}
	}	
	/**
	 * When back is pressed show a confirmation dialog
	 */
	private void showConfirmationDialog()
	{
		// Because the dialog is not cancellable, it closes only through its Yes or No button.
		new AlertDialog.Builder(CameraActivity.this).
				setTitle(getString(R.string.app_name)).
				setMessage("Do you want to exit?").
				setCancelable(false).setIcon(R.drawable.appicon).
				setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls Activity's own onBackPressed, skipping this class's override,
						// which would otherwise show the dialog again.
						CameraActivity.super.onBackPressed();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}


	/**
	 * The request code records whether an image or a video was picked, and onActivityResult reads
	 * it back.
	 */
	public void startGallery(Intent chooserIntent, boolean isImage) {
		if(isImage)
			startActivityForResult(chooserIntent, 100);
		else
			startActivityForResult(chooserIntent, 200);
	}
}
