/*
 * Runs one camera's lifecycle for a view. onResume opens the camera the host picks, turns the
 * preview to match the display, picks the largest preview size and asks for a new layout; onPause
 * frees the recorder and the camera. The preview starts only once the camera is open and the
 * surface has reported ready through previewReady, in either order, and it stops when the surface
 * goes away. record unlocks the camera for a MediaRecorder, and stopRecording reconnects the
 * camera and restarts the preview.
 */
package com.velderix.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Opens the host's camera, shows its preview through a PreviewStrategy, takes pictures and records
 * videos. The preview runs while the camera is open and the preview surface is ready.
 */
public class CameraView extends ViewGroup {
  /**
   * The host is fetched through the provider on every use rather than kept.
   */
  private final CameraHostProvider hostProvider;
  private final PreviewStrategy previewStrategy;
  private Camera camera;
  /**
   * Stays -1 until onResume asks the host; record also uses it to look up the CamcorderProfile.
   */
  private int cameraId = -1;
  private int displayOrientation;
  private int imageRotation;
  private Camera.Size previewSize;
  /**
   * Together with a non-null camera, these two flags gate startPreview, so repeated ready calls or
   * a preview that is already running do nothing.
   */
  private boolean surfaceReady;
  private boolean inPreview;
  private MediaRecorder recorder;

  public CameraView(Context context, CameraHostProvider hostProvider) {
    super(context);
    this.hostProvider = hostProvider;
    previewStrategy = new SurfacePreviewStrategy(this);
    addView(previewStrategy.getWidget());
  }

  private CameraHost getHost() {
    return hostProvider.getCameraHost();
  }

  /**
   * Opens the camera that the host picks; a camera that cannot be opened goes to onCameraFail.
   */
  public void onResume() {
    // A second onResume without an onPause keeps the camera that is already open.
    if (camera != null) {
      return;
    }
    cameraId = getHost().getCameraId();
    if (cameraId < 0) {
      getHost().onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
      return;
    }
    try {
      camera = Camera.open(cameraId);
    } catch (RuntimeException e) {
      getHost().onCameraFail(CameraHost.FailureReason.UNKNOWN);
      return;
    }
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
    int degrees = 90 * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay().getRotation();
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // The front preview is mirrored, so it turns the other way.
      displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
    } else {
      // Example: a back camera mounted at 90 on a display at rotation 0 gives (90 - 0 + 360) % 360
      // = 90. Adding 360 keeps the result non-negative when degrees is larger than the mount
      // angle.
      displayOrientation = (info.orientation - degrees + 360) % 360;
    }
    // Saved pictures and recordings are tagged with the sensor's mount angle, not the
    // display-adjusted angle.
    imageRotation = info.orientation;
    camera.setDisplayOrientation(displayOrientation);
    Camera.Parameters params = camera.getParameters();
    for (Camera.Size size : params.getSupportedPreviewSizes()) {
      // Keeps the size with the most pixels; when two sizes have the same area, the one listed
      // first stays.
      if (previewSize == null || size.width * size.height > previewSize.width * previewSize.height) {
        previewSize = size;
      }
    }
    params.setPreviewSize(previewSize.width, previewSize.height);
    params.setRotation(imageRotation);
    camera.setParameters(params);
    // onLayout depends on previewSize and displayOrientation, which were just set.
    requestLayout();
    // Does nothing while the surface is not ready; previewReady starts the preview later.
    startPreview();
  }

  /**
   * Releases the recorder and the camera; a second call does nothing.
   */
  public void onPause() {
    if (camera == null) {
      return;
    }
    // The recorder is freed before the camera is released.
    if (recorder != null) {
      recorder.release();
      recorder = null;
    }
    stopPreview();
    camera.release();
    camera = null;
  }

  /**
   * Called by the preview strategy whenever its surface is ready or changes size.
   */
  void previewReady() {
    surfaceReady = true;
    startPreview();
  }

  void previewDestroyed() {
    surfaceReady = false;
    stopPreview();
  }

  private void startPreview() {
    if (camera == null || !surfaceReady || inPreview) {
      return;
    }
    try {
      previewStrategy.attach(camera);
    } catch (IOException e) {
      // A surface the camera rejects is reported as UNKNOWN, and inPreview stays false.
      getHost().onCameraFail(CameraHost.FailureReason.UNKNOWN);
      return;
    }
    camera.startPreview();
    inPreview = true;
    getHost().autoFocusAvailable();
  }

  private void stopPreview() {
    if (inPreview) {
      camera.stopPreview();
      inPreview = false;
    }
    // Sent even when no preview was running, so the host may hear it more than once, for example
    // from previewDestroyed and then onPause.
    getHost().autoFocusUnavailable();
  }

  /**
   * Takes a picture and hands the JPEG to the transaction's host.
   *
   * @throws IllegalStateException when the preview is not running
   */
  public void takePicture(final PictureTransaction xact) {
    if (!inPreview) {
      throw new IllegalStateException("The preview is not running");
    }
    // The camera stops its preview to take the shot, so inPreview is cleared. A second takePicture
    // before the callback arrives therefore throws.
    inPreview = false;
    getHost().autoFocusUnavailable();
    camera.takePicture(null, null, new Camera.PictureCallback() {
      @Override
      public void onPictureTaken(byte[] data, Camera camera) {
        // In single-shot mode the preview stays stopped; otherwise it restarts before the image is
        // handed to the host.
        if (!xact.host.useSingleShotMode()) {
          startPreview();
        }
        xact.host.saveImage(xact, data, camera);
      }
    });
  }

  public void record() throws Exception {
    if (camera == null) {
      throw new IllegalStateException("The camera is not open");
    }
    recorder = new MediaRecorder();
    // MediaRecorder can use the camera only while it is unlocked; the catch block reconnects it if
    // setup fails.
    camera.unlock();
    try {
      recorder.setCamera(camera);
      recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
      recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
      recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
      recorder.setOutputFile(getHost().getVideoPath().getAbsolutePath());
      // Uses the same mount angle as still images, so players turn the video upright.
      recorder.setOrientationHint(imageRotation);
      previewStrategy.attach(recorder);
      recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
          if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
              || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            getHost().onRecorderMaxLimitReached();
          }
        }
      });
      recorder.prepare();
      recorder.start();
    } catch (Exception e) {
      recorder.release();
      recorder = null;
      camera.reconnect();
      throw e;
    }
  }

  /**
   * Stops and releases the recorder, takes the camera back and registers the video.
   *
   * @throws RuntimeException from MediaRecorder.stop when the recording holds no valid data
   */
  public void stopRecording() throws IOException {
    // The field is cleared before stop, so isRecording is false even if stop throws.
    MediaRecorder stopping = recorder;
    recorder = null;
    try {
      stopping.stop();
    } finally {
      stopping.release();
      camera.reconnect();
      // Clearing inPreview makes startPreview reattach the surface and start again instead of
      // returning early.
      inPreview = false;
      startPreview();
    }
    // Reached only when stop succeeded, so a failed recording is never registered with the host.
    getHost().saveVideo();
  }

  public boolean isRecording() {
    return recorder != null;
  }

  public String getFlashMode() {
    return camera == null ? null : camera.getParameters().getFlashMode();
  }

  /**
   * Sets a flash mode that the camera supports; others are left alone.
   */
  public void setFlashMode(String mode) {
    if (camera == null) {
      return;
    }
    Camera.Parameters params = camera.getParameters();
    List<String> supported = params.getSupportedFlashModes();
    // getSupportedFlashModes returns null on a camera without flash.
    if (supported != null && supported.contains(mode)) {
      params.setFlashMode(mode);
      camera.setParameters(params);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes whatever size the parent offers; the preview is then fitted inside it by onLayout.
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
  }

  /**
   * Scales the preview to fit the view, or with full bleed to fill it, cropping the overflow.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int width = r - l;
    int height = b - t;
    int previewWidth = width;
    int previewHeight = height;
    if (previewSize != null) {
      // Preview sizes are in the sensor's landscape frame, so at 90 or 270 degrees width and
      // height swap; for example 640x480 at 90 is treated as 480x640.
      boolean turned = displayOrientation % 180 != 0;
      previewWidth = turned ? previewSize.height : previewSize.width;
      previewHeight = turned ? previewSize.width : previewSize.height;
    }
    float widthScale = (float) width / previewWidth;
    float heightScale = (float) height / previewHeight;
    // Example: for a 1080x1920 view and a 480x640 preview the scales are 2.25 and 3.0. Full bleed
    // takes 3.0 and gives 1440x1920; fitting takes 2.25 and gives 1080x1440.
    float scale = getHost().useFullBleedPreview() ? Math.max(widthScale, heightScale)
        : Math.min(widthScale, heightScale);
    int childWidth = Math.round(previewWidth * scale);
    int childHeight = Math.round(previewHeight * scale);
    View child = previewStrategy.getWidget();
    child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
    // Centred in both cases; with full bleed the offset is negative, for example (1080 - 1440) / 2
    // = -180, so the overflow is cropped equally on both sides.
    child.layout((width - childWidth) / 2, (height - childHeight) / 2,
        (width + childWidth) / 2, (height + childHeight) / 2);
  }
}
