// Stand-in for the MegLive liveness device SDK (com.megvii.livenessdetection): one analysed camera frame.
package com.megvii.livenessdetection;

public class DetectionFrame {
}
