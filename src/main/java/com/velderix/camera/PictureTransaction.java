package com.velderix.camera;

/**
 * One picture request; carries the host that saves the image.
 */
public class PictureTransaction {
  final CameraHost host;

  public PictureTransaction(CameraHost host) {
    this.host = host;
  }
}
