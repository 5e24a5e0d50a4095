/*
 * A single falling sprite. create picks a random size, a start position above the top edge, a fall
 * speed and a spin, and shares scaled bitmaps through a static cache keyed by width.
 */
package com.sytadex.go.dynamicscreen.egg.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.sytadex.go.dynamicscreen.egg.network.DeviceInfo;

import java.util.HashMap;

public class Flake {
    static HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

    float x, y;
    int width, height;
    float fallSpeed, rotation, spin;
    Bitmap bitmap;

    static Flake create(float x, Bitmap bitmap,Context context) {
        Flake flake = new Flake();
        // On screens at least 1080 pixels wide, widths run from 5 to 84, otherwise from 5 to 54.
        // Height adds 60 or 40 to the width scaled by the source aspect, so a square source with
        // width 45 gives height 105.
        if(DeviceInfo.getDisplayMetrics2(context).widthPixels>=1080){
        	 flake.width = (int) (5 + (float) Math.random() * 80);
        	 flake.height = (int) (60 +flake.width* ((float) bitmap.getHeight()/bitmap.getWidth()));
        }
        else{
        	 flake.width = (int) (5 + (float) Math.random() * 50);
        	 flake.height = (int) (40 +flake.width* ((float) bitmap.getHeight()/bitmap.getWidth()));
        }
        flake.x = (float) Math.random() * (x - flake.width);
        // Starts between one and two heights above the top edge.
        flake.y = 0 - (flake.height + (float) Math.random() * flake.height);
        flake.fallSpeed = 50 + (float) Math.random() * 150;
        flake.rotation = (float) Math.random() * 180 - 90;
        flake.spin = (float) Math.random() * 90 - 45;
        // The cache is static and keyed only by width, so flakes of equal width share one scaled
        // bitmap.
        flake.bitmap = bitmapCache.get(flake.width);
        if (flake.bitmap == null) {
            flake.bitmap = Bitmap.createScaledBitmap(bitmap, flake.width,
flake.height, true);
            bitmapCache.put(flake.width, flake.bitmap);
        }
        return flake;
    }
}
