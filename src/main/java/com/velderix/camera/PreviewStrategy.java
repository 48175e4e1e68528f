/*
 * Declares a getter for the preview View and two attach overloads, one for a MediaRecorder and one
 * for a Camera.
 */
package com.velderix.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;

import java.io.IOException;

public interface PreviewStrategy {
  View getWidget();
  void attach(MediaRecorder recorder);
  void attach(Camera camera) throws IOException;
}
