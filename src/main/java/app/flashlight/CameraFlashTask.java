/*
 * Blinks the flash on a worker thread with the legacy Camera API, which TorchController uses below
 * API 23. Each step toggles the shared Camera.Parameters between off and torch, pushes them to the
 * controller's camera, sleeps, and then checks the controller's active flag under the handler
 * lock. When the loop ends, or a step throws, the task releases the camera and nulls the
 * controller's reference. It then clears the active flag.
 */
package app.flashlight;

import android.hardware.Camera;

public class CameraFlashTask implements Runnable {

    public final TorchController owner;
    public final boolean requiredSpeed;
    public final boolean requiredTime;
    public final Camera.Parameters parameters;

    public CameraFlashTask(TorchController owner, boolean requiredSpeed, Camera.Parameters parameters, boolean requiredTime) {
        this.owner = owner;
        this.requiredSpeed = requiredSpeed;
        this.requiredTime = requiredTime;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        try {
            if (this.owner.camera != null) {
                int flashMaxCount = this.requiredSpeed ? 100 : 16;
                int flashCount = 0;

                this.owner.camera.startPreview();
                while (flashCount != flashMaxCount) {
                    // The next mode is derived from the current one, so when the parameters start
                    // at off, the first step turns the torch on.
                    String flashMode = this.parameters.getFlashMode().equals("off") ? "torch" : "off";
                    this.parameters.setFlashMode(flashMode);
                    this.owner.camera.setParameters(this.parameters);

                    try {
                        if (!this.requiredTime) {
                            Thread.sleep(500); // norm time
                        } else {
                            Thread.sleep(250); // 2x time
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    flashCount++;

                    synchronized (this.owner.handler) {
                        if (!this.owner.active) { break; }
                    }
                }

                // Off is forced before release so the flash stays dark even when the loop stopped
                // on a lit step.
                this.parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                this.owner.camera.setParameters(this.parameters);
                this.owner.camera.stopPreview();
                this.owner.camera.release();
                this.owner.camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed step still frees the camera, so the next startFlash can open it again.
            if (this.owner.camera != null) {
                this.owner.camera.release();
                this.owner.camera = null;
            }
        }

        this.owner.active = false;
    }
}
