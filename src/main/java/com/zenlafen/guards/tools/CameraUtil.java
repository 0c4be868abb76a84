package com.zenlafen.guards.tools;

import android.hardware.Camera;

public class CameraUtil {
    public static Camera.Size findBestPictureSize(Camera.Parameters parameters) {
        Camera.Size best = parameters.getPictureSize();
        if (parameters.getSupportedPictureSizes() != null) {
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                // Picks the largest area whose width is at most 1280. If the current size is wider
                // than 1280, any fitting size replaces it. For example, current 1920x1080 with
                // 1280x720 and 640x480 supported gives 1280x720. If nothing fits, the current size
                // stays.
                if (size.width <= 1280 && (best.width > 1280 || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        return best;
    }
}
