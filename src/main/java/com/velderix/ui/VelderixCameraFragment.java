/*
 * Camera screen fragment built on CameraFragment: onCreate installs a VelderixCameraHost that
 * saves photos into the DCIM Camera folder, onCreateView wraps the base preview in the fragment
 * layout, and onViewCreated routes every button to onClick. Device tilt flows from an
 * OrientationEventListener through mHandler, as message code 2, into rotate, which turns each
 * rotatable control. A shutter press goes through handleTakePicButton to an optional
 * CountDownTimer and then to takePic or recordVideo. Controls are greyed by enableDisableView
 * while work is pending and re-enabled by the host's saveImage callback or by the stop and error
 * paths; thumbnails come from MediaStore queries filtered by BUCKET_ID.
 */
package com.velderix.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velderix.VelderixUtils;
import com.velderix.R;
import com.velderix.camera.CameraFragment;
import com.velderix.camera.CameraHost;
import com.velderix.camera.PictureTransaction;
import com.velderix.camera.SimpleCameraHost;
import com.velderix.widgets.RotateImageView;
import com.velderix.widgets.RotateLayout;
import com.velderix.widgets.TimerPopUpView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * This is main view of the application. This class will contain all UI for
 * camera, and methods implementation needed for setting.<BR/>
 * Use {@link #newInstance(boolean)} to create a fragment that starts with a
 * given camera.
 * </p>
 * 
 */
@SuppressLint("DefaultLocale")
public class VelderixCameraFragment extends CameraFragment implements
		View.OnClickListener {

	private static final String TAG = VelderixCameraFragment.class
			.getSimpleName();
	@SuppressLint("DefaultLocale")
	private static String DCIM = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM).toString();
	private static String DIRECTORY = DCIM + "/Camera";
	/**
	 * Media store bucket id for the camera folder: the hash of the lower-cased folder path,
	 * compared against the BUCKET_ID column by both thumbnail queries so only files from that
	 * folder are considered.
	 */
	private static String BUCKET_ID = String.valueOf(DIRECTORY.toLowerCase()
			.hashCode());

	/**
	 * Argument key shared by newInstance, onCreate and VelderixCameraHost.useFrontFacingCamera, so
	 * all three see the same camera choice.
	 */
	private static final String KEY_USE_FFC = "com.velderix.ui.USE_FFC";
	private RotateImageView mSwitchCameraImageView;
	private RotateImageView mTakePicImageView;
	private RotateImageView mSettingImageView;
	private RotateImageView mSwitchImageVideoImageView;
	private RotateImageView mFlashImageView;
	private RotateImageView mLastPicImageView;
	private RotateImageView mTimerImageView;
	private TextView mTimerTextView;
	private LinearLayout mActionSheetLayout;
	private LinearLayout mTopLayout;
	private RelativeLayout mBottomLayout;
	private TextView mCancelActionSheetTextView;
	/**
	 * Created lazily on the first allowed takePic and reused for every later picture.
	 */
	private PictureTransaction mPicTransaction;
	/**
	 * Content URI of the newest image or video, written by whichever thumbnail query last found a
	 * row.
	 */
	private Uri mLastImageUri;
	/**
	 * Non-null only while a countdown is running or pending. onStop cancels it but keeps the
	 * reference, so the next onResume hides the countdown text and re-enables the controls.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * True between a successful record() and the stop; it makes the shutter toggle between
	 * starting and stopping a recording.
	 */
	private boolean mVideoRecordingStarted = false;
	private boolean mPictureMode = true;
	private boolean mUseFFC;
	private boolean mIsTimerSelected = false;
	/**
	 * Countdown length in milliseconds; setCountDown sets it from the timer choice and each tick
	 * overwrites it with the time remaining.
	 */
	private long mMillisInFuture = 10000L;
	private static final long MILI_INTERVAL = 1000l;
	/**
	 * -1 when no timer is chosen, otherwise the choice passed to timerSelected.
	 */
	private int mTimerSelected = -1;
	/**
	 * Screen size captured once in onCreate; the slide animations use it for their travel
	 * distances.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private RotateImageView mImageAnimationView;
	private TimerPopUpView mPopUpView;
	private RelativeLayout mBluetoothLayout;
	private RelativeLayout mRateNowLayout;
	private Chronometer mChronometer;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True only for one manufacturer and model pair; that device skips the picture-taken slide
	 * animation and refreshes the thumbnail directly.
	 */
	private boolean mIsSghT999L = false;
	private OrientationEventListener mOrientationEventListener;
	private Handler mHandler;
	/**
	 * Set by the orientation handler: true for the 0 and 180 bands. It picks the direction of the
	 * picture-taken slide.
	 */
	private boolean mIsPortrait;
	private RotateLayout mRotateLayout;
	private RotateLayout mChronoLayout;
	/**
	 * Desired flash state. The torch is switched on only when a capture or recording starts, and
	 * off again after saving or stopping.
	 */
	private boolean mIsFlashActive = false;
	/**
	 * Written by the host's focus callbacks and read by takePic; it starts false, so pictures are
	 * refused until the camera reports it is ready.
	 */
	private boolean mIsEnableTakePic;

	/**
	 * Public no-argument constructor, used when the system recreates the fragment; the camera
	 * choice then comes only from the arguments.
	 */
	public VelderixCameraFragment() {

	};

	private VelderixCameraFragment(boolean useFFC) {
		this.mUseFFC = useFFC;
	}

	/**
	 * Creates the fragment and stores whether the front facing camera is used
	 * in its arguments.
	 */
	static VelderixCameraFragment newInstance(boolean useFFC) {
		// The flag also goes into the arguments because the system recreates the fragment through
		// the public no-argument constructor; onCreate reads mUseFFC back from them.
		VelderixCameraFragment f = new VelderixCameraFragment(useFFC);
		Bundle args = new Bundle();
		args.putBoolean(KEY_USE_FFC, useFFC);
		f.setArguments(args);
		return (f);
	}

	/**
	 * Called when fragment is first time created.<BR/>
	 * Inside this method the timer pop-up and the camera host are set up and
	 * screen height and width are extracted.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments override the constructor value; a recreated instance without arguments keeps
		// mUseFFC false, which means the rear camera.
		if (getArguments() != null) {
			mUseFFC = getArguments().getBoolean(KEY_USE_FFC);
		}
		// The timer pop-up is built here, before any view exists, so the timer button in onClick
		// can show it right away.
		mPopUpView = new TimerPopUpView(this);
		mPopUpView.createPopupView();
		SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(
				new VelderixCameraHost(getActivity()));
		// Photos are written to the same folder whose bucket id the thumbnail queries filter on,
		// so a saved picture becomes the next thumbnail.
		builder.photoDirectory(new File(DIRECTORY));
		setHost(builder.useFullBleedPreview(true).build());
		// Measured once; later rotations do not update these values, so the animations always use
		// the size seen at creation.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenHeight = metrics.heightPixels;
		mScreenWidth = metrics.widthPixels;
		if (Build.MANUFACTURER.equals("samsung") && Build.MODEL.equals("SGH-T999L")) {
			mIsSghT999L = true;
		}
	}

	@Override
	public void onPause() {
		// Recording is stopped before the camera view pauses, so stopVideoRecording can reset the
		// chronometer, shutter icon and flash while the camera is still open.
		if (this.isRecording()) {
			stopVideoRecording();
		}
		getCameraView().onPause();
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class builds the preview view, which is placed inside the layout's camera
		// container.
		View cameraView = super.onCreateView(inflater, container,
				savedInstanceState);
		View results = inflater.inflate(R.layout.fragment_camera, container,
				false);
		((ViewGroup) results.findViewById(R.id.camera)).addView(cameraView);
		// The handler is created here, before onViewCreated registers the orientation listener
		// that posts to it.
		initHandler();
		return (results);
	}

	/**
	 * Called immediately after onCreateView when camera fragment created for
	 * first time.<BR/>
	 * Here all views used for camera as buttons and layouts are initialized
	 * and listeners are set up.
	 */
	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		mTakePicImageView = (RotateImageView) view.findViewById(R.id.take_pic);
		mSwitchCameraImageView = (RotateImageView) view
				.findViewById(R.id.switch_camera);
		mTimerTextView = (TextView) view.findViewById(R.id.timer_value);
		mTimerImageView = (RotateImageView) view.findViewById(R.id.timer);
		mImageAnimationView = (RotateImageView) view
				.findViewById(R.id.image_animation);
		mSettingImageView = (RotateImageView) view.findViewById(R.id.setting);
		mLastPicImageView = (RotateImageView) view.findViewById(R.id.last_pic);
		mSwitchImageVideoImageView = (RotateImageView) view
				.findViewById(R.id.switch_mode);
		mFlashImageView = (RotateImageView) view.findViewById(R.id.flash_on_off);
		mActionSheetLayout = (LinearLayout) view.findViewById(R.id.action_sheet);
		mTopLayout = (LinearLayout) view.findViewById(R.id.top_layout);
		mBottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
		mCancelActionSheetTextView = (TextView) view
				.findViewById(R.id.cancel_actionsheet);
		mChronometer = (Chronometer) view.findViewById(R.id.video_chronometer);
		mBluetoothLayout = (RelativeLayout) view.findViewById(R.id.bluetooth);
		mRateNowLayout = (RelativeLayout) view.findViewById(R.id.rate_now);
		mRotateLayout = (RotateLayout) view.findViewById(R.id.rotate_layout);
		mChronoLayout = (RotateLayout) view.findViewById(R.id.chrono_layout);

		// Every control uses this fragment as its click listener; onClick tells them apart by view
		// id.
		mTakePicImageView.setOnClickListener(this);
		mSwitchCameraImageView.setOnClickListener(this);
		mTimerImageView.setOnClickListener(this);
		mSettingImageView.setOnClickListener(this);
		mLastPicImageView.setOnClickListener(this);
		mSwitchImageVideoImageView.setOnClickListener(this);
		mFlashImageView.setOnClickListener(this);
		mCancelActionSheetTextView.setOnClickListener(this);
		mBluetoothLayout.setOnClickListener(this);
		mRateNowLayout.setOnClickListener(this);

		// The flash button is greyed and disabled for the front camera and shown in white
		// otherwise, using the same MULTIPLY tint rule as enableDisableView.
		Drawable drawable = mFlashImageView.getDrawable();
		if (mUseFFC) {
			mFlashImageView.setEnabled(false);
			drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			mFlashImageView.setEnabled(true);
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		}

		// With one camera or none, there is nothing to switch to, so the switch button is hidden.
		if (Camera.getNumberOfCameras() <= 1) {
			mSwitchCameraImageView.setVisibility(View.GONE);
		}

		mOrientationEventListener = new OrientationEventListener(getActivity()) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN)
					return;
				// Angles are handed to mHandler as message code 2, so the rotation work runs in
				// handleMessage on the thread that created the handler.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = orientation;
				mHandler.sendMessage(msg);
			}
		};
		// The listener is enabled only if the sensor can report orientation; otherwise the
		// controls keep their initial rotation.
		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		} else {
			mOrientationEventListener.disable();
		}
		// The switch icon reflects which camera is currently in use.
		if (mUseFFC) {
			mSwitchCameraImageView
					.setImageResource(R.drawable.camera_flip_right);
		} else {
			mSwitchCameraImageView.setImageResource(R.drawable.camera_flip_left);
		}

		mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Elapsed time is formatted as a UTC calendar so it reads as minutes and seconds
				// since the base. For example, 75,000 ms shows 01:15. Hours are not shown, so
				// 3,660,000 ms shows 01:00.
				long elapsedMillis = SystemClock.elapsedRealtime()
						- chronometer.getBase();
				Calendar c = Calendar.getInstance(Locale.ENGLISH);
				c.setTimeZone(TimeZone.getTimeZone("UTC"));
				c.setTimeInMillis(elapsedMillis);
				String formattedTime = DateFormat.format("mm:ss", c).toString();
				chronometer.setText(formattedTime);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// A countdown left over from before the pause is discarded. Its text is hidden and the
			// controls it greyed are enabled again; the flash button is not in this list.
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
				mCountDownTimer = null;
				mTimerTextView.setVisibility(View.GONE);
				this.enableDisableView(true, mTakePicImageView,
						mSwitchCameraImageView, mSwitchImageVideoImageView,
						mSettingImageView, mLastPicImageView, mTimerImageView);
			}
			// Media may have changed while the fragment was away, so the thumbnail is re-queried
			// for the current mode.
			if (mPictureMode) {
				setLastImageFromGallery();
			} else {
				setLastVideoThumbnail();
			}
		} catch (Exception e) {
			// Any failure here, such as a failed media query, is only logged, so resuming still
			// completes.
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		// The listener is stopped so that it no longer posts rotation messages once the views are
		// gone.
		mOrientationEventListener.disable();
		super.onDestroyView();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created in onCreateView, so messages are handled on the main thread; only message code
		// 2, a device angle, is acted on.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					int orientation = (Integer) msg.obj;
					if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
						return;
					}
					// Angle bands map to control rotations as follows: 231 to 329 gives 270, 131
					// to 229 gives 180, and 31 to 129 gives 90; anything below 30 or above 330
					// gives 0. For example, 250 calls rotate(270) and clears mIsPortrait. Exactly
					// 30, 130, 230 or 330 match no inner branch, so the current rotation is kept.
					if (orientation >= 30 && orientation <= 330) {
						if (orientation < 330 && orientation > 230) {
							mIsPortrait = false;
							rotate(270);
						} else if (orientation < 230 && orientation > 130) {
							mIsPortrait = true;
							rotate(180);
						} else if (orientation < 130 && orientation > 30) {
							mIsPortrait = false;
							rotate(90);
						}
					} else {
						mIsPortrait = true;
						rotate(0);
					}
				}
			}
		};
	}

	/**
	 * This method rotate all views where its implemented when orientation of
	 * device is changed to landscape from portrait or vice-versa.
	 */
	private void rotate(int orientation) {
		// Every rotatable widget must be listed here; a control missing from this list keeps its
		// old angle when the device turns.
		mTakePicImageView.setOrientation(orientation);
		mSwitchCameraImageView.setOrientation(orientation);
		mTimerImageView.setOrientation(orientation);
		mSettingImageView.setOrientation(orientation);
		mLastPicImageView.setOrientation(orientation);
		mSwitchImageVideoImageView.setOrientation(orientation);
		mFlashImageView.setOrientation(orientation);
		mImageAnimationView.setOrientation(orientation);
		mRotateLayout.setOrientation(orientation);
		mChronoLayout.setOrientation(orientation);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		if (mVideoRecordingStarted) {
			enableDisableView(true, mTakePicImageView, mSwitchCameraImageView,
					mSwitchImageVideoImageView, mSettingImageView,
					mLastPicImageView, mTimerImageView);
			mTakePicImageView.setEnabled(false);
			mChronometer.stop();
			mChronometer.setVisibility(View.GONE);
			mVideoRecordingStarted = false;
			mTakePicImageView.setEnabled(true);
			mTakePicImageView.setImageResource(R.drawable.shutter_video);
		}
	}

	/**
	 * This method is called from {@link VelderixCameraHost#saveImage}
	 * method.<BR/>
	 * Bitmap is created from the captured data and passed to the animation
	 * view, which is then moved off screen with a translate animation.<BR/>
	 * At the end of the animation last clicked pic is set to thumbnail which is
	 * at bottom.
	 */
	private void startPictureTakenAnimation(final byte[] data,
			final Camera camera) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A fixed 16 KB scratch buffer is used for decoding the JPEG.
		options.inTempStorage = new byte[16 * 1024];
		Camera.Parameters params = camera.getParameters();
		Camera.Size size = params.getPictureSize();
		int height = size.height;
		int width = size.width;
		// The pixel count is divided by 1,024,000 in integer arithmetic before the comparison. For
		// example, 4160x3120 gives 12 and a sample size of 4, 2592x1944 gives 4 and a sample size
		// of 2, and 2048x1536 gives 3, which is decoded at full size.
		float mb = (width * height) / 1024000;
		if (mb > 4f) {
			options.inSampleSize = 4;
		} else if (mb > 3f) {
			options.inSampleSize = 2;
		}
		@SuppressWarnings("deprecation")
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		mImageAnimationView.setImageBitmap(bmp);
		TranslateAnimation translateAnimation;
		// In portrait the preview image slides right by one and a half screen widths, for example
		// 1620 px on a 1080 px wide screen; in landscape it slides down by one and a half heights.
		if (mIsPortrait) {
			translateAnimation = new TranslateAnimation(0, mScreenWidth
					+ (mScreenWidth / 2), 0, 0);
		} else {
			translateAnimation = new TranslateAnimation(0, 0, 0, mScreenHeight
					+ (mScreenHeight / 2));
		}
		// fillAfter holds the view at its end position until clearAnimation runs in the delayed
		// task.
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(500);

		mImageAnimationView.setVisibility(View.GONE);
		mImageAnimationView.startAnimation(translateAnimation);
		// The delay matches the 500 ms duration. The animation is then cleared and the gallery
		// re-queried, so the new picture appears in the thumbnail.
		mImageAnimationView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mImageAnimationView.clearAnimation();
				setLastImageFromGallery();
			}
		}, 500);
	}

	/**
	 * A white MULTIPLY tint leaves the icon unchanged and a gray one dims it. Enabled state
	 * follows the flag. Each view passed in must already hold a drawable, or getDrawable returns
	 * null and the call fails.
	 */
	private void enableDisableView(boolean enabled,
			ImageView... imageViews) {
		for (ImageView iv : imageViews) {
			Drawable drawable = iv.getDrawable();
			if (enabled) {
				drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				iv.setEnabled(true);
			} else {
				drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				iv.setEnabled(false);
			}
		}
	}

	/**
	 * click callback for various views specified.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:
			showSettingView();
			break;
		case R.id.flash_on_off:
			toggleFlash();
			break;
		case R.id.timer:
			mPopUpView.showView(mTimerImageView, mTimerSelected);
			break;
		case R.id.switch_camera:
			((CameraActivity) getActivity()).changeCameraMode(mUseFFC);
			break;
		case R.id.take_pic:
			handleTakePicButton();
			break;
		case R.id.last_pic:
			launchGalleryForImageAndVideo();
			break;
		case R.id.switch_mode:
			// The recording clock is hidden whenever the mode changes.
			mChronometer.setVisibility(View.GONE);
			if (mPictureMode) {
				switchToVideo();
			} else {
				switchToImage();
			}
			break;
		case R.id.bluetooth:
			// Action sheet items close the sheet first, which re-enables the controls it greyed.
			hideActionSheet();
			manageBluetoothSetting();
			break;
		case R.id.rate_now:
			hideActionSheet();
			openRateDialog();
			break;
		case R.id.cancel_actionsheet:
			hideActionSheet();
			break;
		default:
			break;
		}
	}

	private void openRateDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.setTitle("Rate The Velderix");
		alertDialog
				.setMessage("If you enjoy using The Velderix, would you mind taking a moment to rate it? It won't take more than a minute. \nThanks for your support!");
		// Only the negative button opens the store page; the neutral and positive buttons just
		// dismiss the dialog.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				"Rate The Velderix", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						openRateApp();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				"Remind me later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				"No, Thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

	private void openRateApp() {
		Uri uri;
		String packageName = getActivity().getPackageName();
		// The store app's URI scheme is tried first; if no activity handles it, the same page is
		// opened as a web URL.
		uri = Uri.parse("market://details?id=" + packageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}

	private void manageBluetoothSetting() {
		// The default adapter is looked up once and cached for later clicks.
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		// Devices without Bluetooth have no default adapter
		switchBluetooth(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
	}

	@SuppressLint("InlinedApi")
	private void switchBluetooth(boolean enabled) {
		Intent settingsIntent;
		if (enabled) {
			settingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(settingsIntent);
		} else {
			settingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(settingsIntent);
		}
	}

	private void handleTakePicButton() {
		// The checks run in order. A chosen timer starts a fresh countdown unless a recording is
		// running; otherwise the press takes a picture or toggles recording for the current mode.
		// While recording, a press always reaches recordVideo, which stops it.
		if (mIsTimerSelected && !mVideoRecordingStarted) {
			if (mCountDownTimer != null) {
				// A press during a running countdown cancels it, so setCountDown builds a new
				// timer from the full length.
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}
			setCountDown(mTimerSelected);
		} else if (mPictureMode) {
			// The animation view is shown empty so the slide can start from a clean image, except
			// on the one device that skips the animation.
			if (!mIsSghT999L) {
				mImageAnimationView.setVisibility(View.VISIBLE);
				mImageAnimationView.setImageDrawable(null);
			}
			// These controls stay greyed until saveImage, the not-ready branch of takePic, or
			// handlePreviewNotReadyException re-enables them.
			enableDisableView(false, mTakePicImageView, mTimerImageView,
					mSwitchCameraImageView, mSwitchImageVideoImageView,
					mSettingImageView, mLastPicImageView, mFlashImageView);
			takePic();
		} else {
			recordVideo();
		}
	}

	private void startVideoTimer() {
		mChronometer.setVisibility(View.VISIBLE);
		// The base is set to now so the displayed time starts at 00:00.
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();
	}

	private void showSettingView() {
		// The sheet opens only when hidden; a press while it is open does nothing.
		if (mActionSheetLayout.getVisibility() == View.GONE) {
			this.showActionSheet();
		}
	}

	private void showActionSheet() {
		mActionSheetLayout.setVisibility(View.VISIBLE);
		this.showViewAnimation(mActionSheetLayout.getVisibility());
		enableDisableView(false, mTakePicImageView, mSwitchCameraImageView,
				mTimerImageView, mSettingImageView, mLastPicImageView,
				mSwitchImageVideoImageView, mFlashImageView);
	}

	/**
	 * For the front camera the flash button is left out, so it stays disabled after the sheet
	 * closes.
	 */
	private void hideActionSheet() {
		mActionSheetLayout.setVisibility(View.GONE);
		this.showViewAnimation(mActionSheetLayout.getVisibility());
		if (mUseFFC) {
			enableDisableView(true, mTakePicImageView, mSwitchCameraImageView,
					mSwitchImageVideoImageView, mSettingImageView,
					mLastPicImageView, mTimerImageView);
		} else {
			enableDisableView(true, mTakePicImageView, mSwitchCameraImageView,
					mSwitchImageVideoImageView, mSettingImageView,
					mLastPicImageView, mTimerImageView, mFlashImageView);
		}
	}

	private void showViewAnimation(int visibility) {
		TranslateAnimation animation;
		if (visibility == View.GONE) {
			// The travel is height/3 + height/5 in integer pixels; for example, 1920 gives 640 +
			// 384 = 1024. GONE slides the sheet down out of view; otherwise it slides up into
			// place from that offset.
			animation = new TranslateAnimation(0, 0, 0, mScreenHeight / 3
					+ mScreenHeight / 5);
		} else {
			animation = new TranslateAnimation(0, 0, mScreenHeight / 3
					+ mScreenHeight / 5, 0);
		}
		animation.setFillAfter(true);
		animation.setDuration(300);
		mActionSheetLayout.startAnimation(animation);
		// The 500 ms delay outlasts the 300 ms animation, then clearing removes the fillAfter
		// transform.
		mActionSheetLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mActionSheetLayout.clearAnimation();
			}
		}, 500);
	}

	private void launchGalleryForImageAndVideo() {
		// The picker targets images or videos by mode, and the boolean tells the activity which
		// kind was requested.
		if (mPictureMode) {
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((CameraActivity) getActivity()).startGallery(i, true);
		} else {
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			((CameraActivity) getActivity()).startGallery(i, false);
		}
	}

	private void recordVideo() {
		if (!mVideoRecordingStarted) {
			try {
				// The shutter is disabled while record() runs and enabled again only after the
				// other controls are greyed and the state is set.
				mTakePicImageView.setEnabled(false);
				this.record();
				startVideoTimer();
				enableDisableView(false, mTimerImageView,
						mSwitchCameraImageView, mSwitchImageVideoImageView,
						mSettingImageView, mLastPicImageView, mLastPicImageView,
						mFlashImageView);
				mVideoRecordingStarted = true;
				mTakePicImageView.setEnabled(true);
				mTakePicImageView.setImageResource(R.drawable.shutter_sq);
				// The torch is turned on only after recording has started; stopVideoRecording and
				// the error path switch it off.
				if (getCameraView() != null && mIsFlashActive) {
					getCameraView().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}
			} catch (Exception e) {
				// If record() throws, the flag stays false and every control, the flash included,
				// is enabled again.
				if (!mTakePicImageView.isEnabled()) {
					mTakePicImageView.setEnabled(true);
				}
				enableDisableView(true, mTakePicImageView,
						mSwitchCameraImageView, mSwitchImageVideoImageView,
						mSettingImageView, mLastPicImageView, mTimerImageView,
						mFlashImageView);
				e.printStackTrace();
			}
		} else {
			stopVideoRecording();
		}
	}

	private void stopVideoRecording() {
		enableDisableView(true, mTakePicImageView, mSwitchCameraImageView,
				mSwitchImageVideoImageView, mSettingImageView,
				mLastPicImageView, mTimerImageView, mFlashImageView);
		// All controls are enabled first, then the flash button is greyed again when the front
		// camera is in use.
		if (mUseFFC) {
			enableDisableView(false, mFlashImageView);
		}
		try {
			mTakePicImageView.setEnabled(false);
			this.stopRecording();
			mChronometer.stop();
			mChronometer.setVisibility(View.GONE);
			// The thumbnail is refreshed after the stop, so the new clip becomes the gallery
			// preview.
			setLastVideoThumbnail();
			mVideoRecordingStarted = false;
			mTakePicImageView.setEnabled(true);
			mTakePicImageView.setImageResource(R.drawable.shutter_video);
			if (getCameraView() != null) {
				getCameraView().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
		} catch (RuntimeException e) {
			// RuntimeException goes to handleRunTimeException, which also deletes the partial
			// file; other exceptions only restore the shutter and the flash.
			handleRunTimeException();
			e.printStackTrace();
		} catch (Exception e) {
			mTakePicImageView.setEnabled(true);
			mTakePicImageView.setImageResource(R.drawable.shutter_video);
			if (getCameraView() != null) {
				getCameraView().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			e.printStackTrace();
		}
	}

	private void handleRunTimeException() {
		if (getCameraView() != null) {
			getCameraView().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		mChronometer.stop();
		mChronometer.setVisibility(View.GONE);
		mVideoRecordingStarted = false;
		// The host reports the path of the file being recorded, and VelderixUtils removes it after
		// the toast is shown.
		String videoPath = ((SimpleCameraHost) getCameraHost())
				.getVideoFilenamePath();
		Log.d(TAG, "Video_Path--" + videoPath);
		Toast.makeText(getActivity(),
				"Not able to capture media.",
				Toast.LENGTH_SHORT).show();
		boolean isDeleted = VelderixUtils.deleteFile(videoPath);
		if (isDeleted) {
			Log.d(TAG, "Crap file deleted");
		} else {
			Log.d(TAG, "Crap file not deleted");
		}
		mTakePicImageView.setEnabled(true);
		mTakePicImageView.setImageResource(R.drawable.shutter_video);
	}

	private void switchToImage() {
		// Icons swap to picture mode, and the thumbnail is re-queried for images.
		mTakePicImageView.setImageResource(R.drawable.shutter);
		mSwitchImageVideoImageView.setImageResource(R.drawable.camera_video);
		mPictureMode = true;
		setLastImageFromGallery();
	}

	private void switchToVideo() {
		// Icons swap to video mode, and the thumbnail is re-queried for videos.
		mTakePicImageView.setImageResource(R.drawable.shutter_video);
		mSwitchImageVideoImageView.setImageResource(R.drawable.camera_picture);
		mPictureMode = false;
		setLastVideoThumbnail();
	}

	/**
	 * Updates the gallery thumbnail with the latest JPEG image in the camera
	 * folder.
	 */
	@SuppressLint("DefaultLocale")
	private void setLastImageFromGallery() {
		Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// A limit of 1, sorted by DATE_TAKEN descending, makes the first row the newest JPEG in
		// the camera bucket. If no row matches, the thumbnail and mLastImageUri keep their
		// previous values.
		Uri limitImagesUri = imagesUri.buildUpon()
				.appendQueryParameter("limit", "1").build();
		String imageSelection = MediaStore.Images.ImageColumns.MIME_TYPE
				+ "='image/jpeg' AND "
				+ MediaStore.Images.ImageColumns.BUCKET_ID + "=" + BUCKET_ID;
		String[] imageProjection = new String[] { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_TAKEN };
		Cursor imageCursor = getActivity().getContentResolver().query(
				limitImagesUri, imageProjection, imageSelection, null,
				MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
		if (imageCursor.moveToFirst()) {
			// Only the _ID column of the projection is read; it builds the content URI and selects
			// the micro thumbnail.
			long imageId = imageCursor.getLong(imageCursor.getColumnIndex(imageProjection[0]));
			mLastImageUri = ContentUris.withAppendedId(imagesUri, imageId);
			Bitmap lastImageThumbnail = MediaStore.Images.Thumbnails
					.getThumbnail(getActivity().getContentResolver(), imageId,
							MediaStore.Images.Thumbnails.MICRO_KIND, null);
			mLastPicImageView.setImageBitmap(lastImageThumbnail);
		}
		Log.d(TAG, "Last image updated");
		imageCursor.close();
	}

	/**
	 * Updates the gallery thumbnail with the latest video in the camera
	 * folder.
	 */
	@SuppressLint("DefaultLocale")
	private void setLastVideoThumbnail() {
		Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// This mirrors the image query without a MIME filter, so any video in the bucket counts;
		// it also overwrites mLastImageUri with the video URI.
		Uri limitVideoUri = videoUri.buildUpon()
				.appendQueryParameter("limit", "1").build();
		String videoSelection = MediaStore.Video.VideoColumns.BUCKET_ID + "=" + BUCKET_ID;
		String[] videoProjection = new String[] { MediaStore.Video.VideoColumns._ID,
				MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_TAKEN };
		Cursor videoCursor = getActivity().getContentResolver().query(
				limitVideoUri, videoProjection, videoSelection, null,
				MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
		if (videoCursor.moveToFirst()) {
			long videoId = videoCursor.getLong(videoCursor.getColumnIndex(videoProjection[0]));
			mLastImageUri = ContentUris.withAppendedId(videoUri, videoId);
			Bitmap lastVideoThumbnail = MediaStore.Video.Thumbnails
					.getThumbnail(getActivity().getContentResolver(), videoId,
							MediaStore.Video.Thumbnails.MICRO_KIND, null);
			mLastPicImageView.setImageBitmap(lastVideoThumbnail);
		}
		Log.d(TAG, "Last video updated");
		videoCursor.close();
	}

	/**
	 * This method is responsible to check feature of device for flash light,
	 * enabling disabling flash light on camera surface and updating flash light
	 * reference.
	 */
	private void toggleFlash() {
		// Both a device flash and a non-null current flash mode are required; otherwise the press
		// is only logged. Turning flash on only records the state and icon, while turning it off
		// also sets the camera's flash mode off at once.
		if (VelderixUtils.hasFlash(getActivity()) && getFlashMode() != null) {
			if (!mIsFlashActive) {
				mFlashImageView.setImageResource(R.drawable.flash_on);
				mIsFlashActive = true;
			} else {
				mFlashImageView.setImageResource(R.drawable.flash_off);
				this.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mIsFlashActive = false;
			}
		} else {
			Log.e(TAG, "No flash detected");
		}

	}

	/**
	 * Takes a picture only if {@link #mIsEnableTakePic} is set, which the
	 * camera host updates from its auto focus callbacks.<BR/>
	 * Otherwise the buttons disabled for taking the pic are enabled again.
	 */
	private void takePic() {
		if (mIsEnableTakePic) {
			// The transaction is built from the current host once and reused for each shot.
			if (mPicTransaction == null) {
				mPicTransaction = new PictureTransaction(getCameraHost());
			}
			try {
				// The torch is lit before the capture; saveImage turns it off again on the UI
				// thread.
				if (getCameraView() != null && mIsFlashActive) {
					getCameraView().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}
				takePicture(mPicTransaction);
				updateThumbnail();
			} catch (Exception e) {
				handlePreviewNotReadyException();
				e.printStackTrace();
			}
		} else {
			// When the camera is not ready, no picture is taken and the controls greyed by
			// handleTakePicButton are enabled again, with the flash button left out for the front
			// camera.
			if (mUseFFC) {
				enableDisableView(true, mTakePicImageView,
						mSwitchCameraImageView, mSwitchImageVideoImageView,
						mSettingImageView, mLastPicImageView, mTimerImageView);
			} else {
				enableDisableView(true, mTakePicImageView,
						mSwitchCameraImageView, mSwitchImageVideoImageView,
						mSettingImageView, mLastPicImageView, mTimerImageView,
						mFlashImageView);
			}
		}
	}

	private void handlePreviewNotReadyException() {
		// The torch is turned off and the controls enabled again, so a failed capture leaves the
		// screen usable.
		if (getCameraView() != null) {
			getCameraView().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		if (mUseFFC) {
			enableDisableView(true, mTakePicImageView,
					mSwitchCameraImageView, mSwitchImageVideoImageView,
					mSettingImageView, mLastPicImageView, mTimerImageView);
		} else {
			enableDisableView(true, mTakePicImageView,
					mSwitchCameraImageView, mSwitchImageVideoImageView,
					mSettingImageView, mLastPicImageView, mTimerImageView,
					mFlashImageView);
		}

	}

	private void updateThumbnail() {
		// Each run posts the next one on mHandler, so the image thumbnail is re-queried every 2000
		// ms; in video mode a run only reschedules.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (mPictureMode) {
						setLastImageFromGallery();
					}
					updateThumbnail();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 2000);
	}

	/**
	 * This method responsible for timer setting and call back method to after
	 * taking pic with in the specified timer limit.<BR/>
	 * The timer choice selects the countdown length; choice 4 means no delay.
	 */
	private void setCountDown(int timerSelected) {
		// Choices map to lengths: 1 is 4000 ms, 2 is 11000 ms, 3 is 16000 ms, and 4 is 0. Any
		// other value keeps the previous mMillisInFuture.
		switch (timerSelected) {
		case 1:
			mMillisInFuture = 4000L;
			break;
		case 2:
			mMillisInFuture = 11000L;
			break;
		case 3:
			mMillisInFuture = 16000L;
			break;
		case 4:
			mMillisInFuture = 0;
			break;
		}
		// The shutter and timer buttons stay active, so a second press can restart the countdown.
		enableDisableView(false, mSwitchCameraImageView,
				mSwitchImageVideoImageView, mSettingImageView, mLastPicImageView);
		// A new timer is built only when none exists; otherwise the existing timer restarts with
		// the length it was built with.
		if (mCountDownTimer == null) {
			mCountDownTimer = new CountDownTimer(mMillisInFuture, MILI_INTERVAL) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (mTimerTextView.getVisibility() == View.GONE) {
						mTimerTextView.setVisibility(View.VISIBLE);
					}
					// The remaining time is stored, and the text shows whole seconds; for example,
					// 7400 ms shows 7.
					mMillisInFuture = millisUntilFinished;
					mTimerTextView.setText((millisUntilFinished / 1000) + "");
				}

				@Override
				public void onFinish() {
					mTimerTextView.setText("" + 0);
					// After showing 0, a 100 ms delay hides the text and then captures or records
					// for the current mode; the reference is cleared last.
					mTimerTextView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mTimerTextView.setVisibility(View.GONE);
							if (mPictureMode) {
								if (!mIsSghT999L) {
									mImageAnimationView
											.setVisibility(View.VISIBLE);
									mImageAnimationView.setImageDrawable(null);
								}
								takePic();
							} else {
								recordVideo();
							}
							mCountDownTimer = null;
						}
					}, 100);
				}
			}.start();
		} else {
			mCountDownTimer.start();
		}
	}

	public void timerSelected(int checkedId) {
		// Changing the choice cancels any running countdown and enables the controls it greyed.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mTimerTextView.setVisibility(View.GONE);
			mCountDownTimer = null;
			enableDisableView(true, mTakePicImageView, mSwitchCameraImageView,
					mSwitchImageVideoImageView, mSettingImageView,
					mLastPicImageView, mTimerImageView);
		}
		// Choice 4 turns the timer off: mTimerSelected becomes -1 and the shutter takes pictures
		// immediately.
		mIsTimerSelected = (checkedId != 4);
		mTimerSelected = checkedId == 4 ? -1 : checkedId;
	}

	public boolean isActionSheetVisibile() {
		return mActionSheetLayout.getVisibility() == View.VISIBLE;
	}

	public void hideSettingView() {
		this.hideActionSheet();
	}

	public void takePictureFromStick() {
		// This follows the same path as a shutter press, including any chosen timer.
		handleTakePicButton();
	}

	/**
	 * In this class All call back methods are listed and provide implementation
	 * of then. All overriding method of camera-host util are implemented over
	 * here.
	 */
	class VelderixCameraHost extends SimpleCameraHost {

		@SuppressWarnings("unused")
		boolean supportsFaces = false;

		public VelderixCameraHost(Context context) {
			super(context);
		}

		@Override
		public boolean useFrontFacingCamera() {
			// The argument is read directly rather than mUseFFC; with no arguments, the rear
			// camera is used.
			if (getArguments() == null)
				return (false);
			return (getArguments().getBoolean(KEY_USE_FFC));
		}

		@Override
		public boolean useSingleShotMode() {
			return false;
		}

		@Override
		public void saveImage(final PictureTransaction xact, final byte[] image,
				final Camera camera) {
			try {
				// All work is moved to the UI thread because it touches views. If the fragment is
				// detached, getActivity() is null and the outer catch only logs the failure.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getCameraView() != null) {
							getCameraView().setFlashMode(
									Camera.Parameters.FLASH_MODE_OFF);
						}
						// The base host writes the file before the thumbnail refresh, so the query
						// can find the new picture.
						VelderixCameraHost.super.saveImage(xact, image, camera);
						// mIsSghT999L is set in onCreate for one device model; that model
						// refreshes the thumbnail directly and skips the slide-out animation.
						if (!mIsSghT999L) {
							try {
								startPictureTakenAnimation(image, camera);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						} else {
							setLastImageFromGallery();
						}
						// As elsewhere, the flash button stays greyed for the front camera.
						if (mUseFFC) {
							enableDisableView(true, mTakePicImageView,
									mSwitchCameraImageView,
									mSwitchImageVideoImageView,
									mSettingImageView, mLastPicImageView,
									mTimerImageView);
						} else {
							enableDisableView(true, mTakePicImageView,
									mSwitchCameraImageView,
									mSwitchImageVideoImageView,
									mSettingImageView, mLastPicImageView,
									mTimerImageView, mFlashImageView);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCameraFail(CameraHost.FailureReason reason) {
			// The base handling runs first, then the user is told the camera is unavailable.
			super.onCameraFail(reason);
			Toast.makeText(getActivity(),
					"Sorry, but you cannot use the camera now!",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onRecorderMaxLimitReached() {
			super.onRecorderMaxLimitReached();
			// The limit stops the recording only if this fragment's flag says one is running;
			// stopVideoRecording also resets the UI.
			if (mVideoRecordingStarted) {
				stopVideoRecording();
			}
		}

		/**
		 * Called when the camera is ready to take a pic; allows taking
		 * pictures again.
		 */
		@Override
		public void autoFocusAvailable() {
			Log.d(TAG, "Camera is ready to take pic");
			mIsEnableTakePic = true;
		}

		/**
		 * Called when the camera is not ready to take a pic; blocks taking
		 * pictures.
		 */
		@Override
		public void autoFocusUnavailable() {
			Log.d(TAG, "Camera is not ready to take pic");
			mIsEnableTakePic = false;
		}
	}
}
