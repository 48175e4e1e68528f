/*
 * Hosts a CameraView as its whole view and forwards the camera calls to it. The view is built in
 * onCreateView, so every forwarding call except isRecording needs that to have run first. The
 * camera opens after the fragment resumes and is released before it pauses. The view asks
 * getCameraHost for the host each time, so a host given through setHost after the view exists is
 * still used.
 */
package com.velderix.camera;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * A fragment whose view is a CameraView; the camera is open while the fragment is resumed.
 */
public class CameraFragment extends Fragment implements CameraHostProvider {
  private CameraView cameraView;
  private CameraHost host;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    cameraView = new CameraView(getActivity(), this);
    return cameraView;
  }

  @Override
  public void onResume() {
    super.onResume();
    cameraView.onResume();
  }

  @Override
  public void onPause() {
    cameraView.onPause();
    super.onPause();
  }

  public void setHost(CameraHost host) {
    this.host = host;
  }

  @Override
  public CameraHost getCameraHost() {
    return host;
  }

  public CameraView getCameraView() {
    return cameraView;
  }

  public void takePicture(PictureTransaction xact) {
    cameraView.takePicture(xact);
  }

  public void record() throws Exception {
    cameraView.record();
  }

  public void stopRecording() throws IOException {
    cameraView.stopRecording();
  }

  /**
   * Unlike the other forwarding methods, this one answers false before the view exists instead of
   * failing.
   */
  public boolean isRecording() {
    return cameraView != null && cameraView.isRecording();
  }

  public String getFlashMode() {
    return cameraView.getFlashMode();
  }

  public void setFlashMode(String mode) {
    cameraView.setFlashMode(mode);
  }
}
