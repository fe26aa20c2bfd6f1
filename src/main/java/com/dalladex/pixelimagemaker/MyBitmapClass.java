/*
 * Holds one static Bitmap slot for the whole app, null until assigned.
 */
package com.dalladex.pixelimagemaker;

import android.graphics.Bitmap;

public class MyBitmapClass {

    public static Bitmap userselectedbit = null;

}
