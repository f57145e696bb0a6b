/*
 * Blinks the torch through the camera2 API on a worker thread, using the camera id and run flag of
 * its TorchController. After each step it checks that flag under the handler lock, so clearing the
 * flag ends the run after the current sleep. When the loop ends, the torch is turned off and the
 * flag is cleared.
 */
package app.flashlight;

import android.content.Context;
import android.hardware.camera2.CameraManager;

public class BlinkTask implements Runnable {

    public final TorchController owner;
    public final boolean requiredSpeed;
    public final boolean requiredTime;

    public BlinkTask(TorchController owner, boolean requiredSpeed, boolean requiredTime) {
        this.owner = owner;
        this.requiredSpeed = requiredSpeed;
        this.requiredTime = requiredTime;
    }

    @Override
    public void run() {
        int flashMaxCount = this.requiredSpeed ? 100 : 16;
        int flashCount = 0;

        CameraManager cameraManager = (CameraManager) this.owner.context.getSystemService(Context.CAMERA_SERVICE);
        while (flashCount != flashMaxCount) {
            try {
                // Step 0 turns the torch off and step 1 turns it on, so 16 steps give 8 lit
                // periods and 100 steps give 50.
                cameraManager.setTorchMode(this.owner.cameraId, flashCount % 2 != 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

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

        try {
            cameraManager.setTorchMode(this.owner.cameraId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.owner.active = false;
    }
}
