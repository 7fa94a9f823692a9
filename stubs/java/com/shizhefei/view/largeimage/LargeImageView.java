// Stand-in for LargeImageView (com.shizhefei.view.largeimage): an ImageView showing the whole decoded image,
// sampled down to about the screen width and scaled to the view's width.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory;

import java.io.IOException;

public class LargeImageView extends ImageView {
    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_START);
    }

    public void setImage(InputStreamBitmapDecoderFactory factory) {
        try {
            BitmapRegionDecoder decoder = factory.made();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            while (decoder.getWidth() / (options.inSampleSize * 2) >= screenWidth) options.inSampleSize *= 2;
            // The whole image is decoded once; the library decodes visible tiles on demand and
            // supports zooming.
            setImageBitmap(decoder.decodeRegion(new Rect(0, 0, decoder.getWidth(), decoder.getHeight()), options));
            decoder.recycle();
        } catch (IOException e) {
            Log.e("LargeImageView", "cannot decode image", e);
        }
    }
}
