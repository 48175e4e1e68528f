/*
 * Declares one method through which an implementer hands out a CameraHost.
 */
package com.velderix.camera;

public interface CameraHostProvider {
  CameraHost getCameraHost();
}
