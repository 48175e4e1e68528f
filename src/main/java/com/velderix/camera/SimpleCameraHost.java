/*
 * A default CameraHost. It picks a back or front camera, writes pictures to timestamped files in
 * the photo directory and registers pictures and videos in MediaStore. getVideoPath creates the
 * recording's file and keeps it in videoFile, which saveVideo and getVideoFilenamePath read later,
 * so saveVideo relies on getVideoPath having run for the same recording. newFile needs
 * photoDirectory, which is set only through the Builder.
 */
package com.velderix.camera;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A CameraHost that saves pictures and videos under its photo directory and registers them in the
 * media store. Subclasses override the choices and callbacks they need.
 */
public class SimpleCameraHost implements CameraHost {
  private static final String TAG = SimpleCameraHost.class.getSimpleName();
  private final Context context;
  private File photoDirectory;
  private boolean useFullBleedPreview;
  private File videoFile;

  public SimpleCameraHost(Context context) {
    this.context = context;
  }

  /**
   * The first camera facing the way useFrontFacingCamera asks, else the first camera.
   */
  @Override
  public int getCameraId() {
    // Subclasses choose the facing by overriding useFrontFacingCamera.
    int facing = useFrontFacingCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT
        : Camera.CameraInfo.CAMERA_FACING_BACK;
    Camera.CameraInfo info = new Camera.CameraInfo();
    int count = Camera.getNumberOfCameras();
    for (int i = 0; i < count; i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == facing) {
        return i;
      }
    }
    // When no camera faces the wanted way it falls back to id 0, and it returns -1 when the device
    // has no cameras, which CameraView reports as NO_CAMERAS_REPORTED.
    return count > 0 ? 0 : -1;
  }

  public boolean useFrontFacingCamera() {
    return false;
  }

  @Override
  public boolean useSingleShotMode() {
    return false;
  }

  @Override
  public boolean useFullBleedPreview() {
    return useFullBleedPreview;
  }

  @Override
  public File getVideoPath() {
    // Every call makes a new file name and replaces the remembered one, so it should run once per
    // recording.
    videoFile = newFile("VID_", ".mp4");
    return videoFile;
  }

  /**
   * The file of the current, or last, recording.
   */
  public String getVideoFilenamePath() {
    return videoFile == null ? null : videoFile.getAbsolutePath();
  }

  @Override
  public void saveImage(PictureTransaction xact, byte[] image, Camera camera) {
    File photo = newFile("IMG_", ".jpg");
    try {
      FileOutputStream out = new FileOutputStream(photo);
      try {
        // The stream is closed even when the write fails.
        out.write(image);
      } finally {
        out.close();
      }
      // The picture is registered only after the file was written and closed without error; an
      // IOException is only logged.
      addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg");
    } catch (IOException e) {
      Log.e(TAG, "Could not save " + photo, e);
    }
  }

  @Override
  public void saveVideo() {
    addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoFile, "video/mp4");
  }

  @Override
  public void autoFocusAvailable() {
  }

  @Override
  public void autoFocusUnavailable() {
  }

  @Override
  public void onCameraFail(FailureReason reason) {
    Log.e(TAG, "Camera failure: " + reason);
  }

  @Override
  public void onRecorderMaxLimitReached() {
  }

  /**
   * A file in the photo directory whose name no other file has.
   */
  private File newFile(String prefix, String extension) {
    photoDirectory.mkdirs();
    // Names have a resolution of one second, so two files made in the same second would clash
    // without the loop below.
    String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    File file = new File(photoDirectory, name + extension);
    // Example: if IMG_<stamp>.jpg exists, the loop tries IMG_<stamp>_1.jpg, then _2 and so on
    // until a name is free.
    for (int i = 1; file.exists(); i++) {
      file = new File(photoDirectory, name + "_" + i + extension);
    }
    return file;
  }

  private void addToMediaStore(Uri table, File file, String mimeType) {
    ContentValues values = new ContentValues();
    // The row records the file by its absolute path, with the current time as the date taken.
    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
    values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
    context.getContentResolver().insert(table, values);
  }

  public static class Builder {
    private final SimpleCameraHost host;

    /**
     * The builder writes into the instance it is given, and build returns that same instance, so a
     * subclass keeps its overrides.
     */
    public Builder(SimpleCameraHost host) {
      this.host = host;
    }

    public Builder photoDirectory(File photoDirectory) {
      host.photoDirectory = photoDirectory;
      return this;
    }

    public Builder useFullBleedPreview(boolean useFullBleedPreview) {
      host.useFullBleedPreview = useFullBleedPreview;
      return this;
    }

    public SimpleCameraHost build() {
      return host;
    }
  }
}
