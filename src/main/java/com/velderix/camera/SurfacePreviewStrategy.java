/*
 * Serves as the preview widget itself and passes surface events to CameraView. surfaceChanged,
 * which follows creation and every size change, calls previewReady, and surfaceDestroyed calls
 * previewDestroyed. Both the camera and the recorder are pointed at this view's holder.
 */
package com.velderix.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * Shows the preview on a SurfaceView and tells the camera view when the surface comes and goes.
 */
class SurfacePreviewStrategy extends SurfaceView implements PreviewStrategy, SurfaceHolder.Callback {
  private final CameraView cameraView;

  SurfacePreviewStrategy(CameraView cameraView) {
    super(cameraView.getContext());
    this.cameraView = cameraView;
    getHolder().addCallback(this);
  }

  @Override
  public View getWidget() {
    return this;
  }

  @Override
  public void attach(MediaRecorder recorder) {
    recorder.setPreviewDisplay(getHolder().getSurface());
  }

  @Override
  public void attach(Camera camera) throws IOException {
    camera.setPreviewDisplay(getHolder());
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    cameraView.previewReady();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    cameraView.previewDestroyed();
  }
}
