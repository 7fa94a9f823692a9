// Stand-in for the MegLive liveness device SDK (com.megvii.livenessdetection): detector settings (action timeout).
package com.megvii.livenessdetection;

public class DetectionConfig {
    final int timeout;

    DetectionConfig(int timeout) { this.timeout = timeout; }

    public static class Builder {
        private int timeout = 10000;

        public Builder setDetectionTimeout(int ms) {
            timeout = ms;
            return this;
        }

        public DetectionConfig build() { return new DetectionConfig(timeout); }
    }
}
