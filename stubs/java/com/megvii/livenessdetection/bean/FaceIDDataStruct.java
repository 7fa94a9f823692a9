// Stand-in for the MegLive liveness device SDK (com.megvii.livenessdetection): the detection result (delta and images).
package com.megvii.livenessdetection.bean;

import java.util.HashMap;

public class FaceIDDataStruct {
    public String delta;
    public HashMap<String, byte[]> images;
}
