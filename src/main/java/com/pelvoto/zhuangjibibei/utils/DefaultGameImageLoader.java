/*
 * Decodes a drawable resource at full size, then returns a filtered copy scaled to exactly the
 * requested width and height.
 */
package com.pelvoto.zhuangjibibei.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DefaultGameImageLoader {
    /** 按指定大小取得资源图片 */
    public static Bitmap loadDrawable(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
