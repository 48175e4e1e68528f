package com.velderix.camera;

import android.hardware.Camera;

import java.io.File;

/**
 * What the camera view asks of, and reports to, the code that hosts it.
 */
public interface CameraHost {
  /**
   * Why the camera could not be used.
   */
  enum FailureReason {
    NO_CAMERAS_REPORTED, UNKNOWN
  }

  /**
   * The id of the camera to open, or -1 when the device reports none.
   */
  int getCameraId();
  boolean useFullBleedPreview();
  boolean useSingleShotMode();
  /**
   * A new file for the next recording.
   */
  File getVideoPath();
  void saveImage(PictureTransaction xact, byte[] image, Camera camera);
  void saveVideo();
  void autoFocusAvailable();
  void autoFocusUnavailable();
  void onCameraFail(FailureReason reason);
  void onRecorderMaxLimitReached();
}
