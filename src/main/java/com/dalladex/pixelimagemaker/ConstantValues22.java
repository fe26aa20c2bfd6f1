/*
 * Holds the shared mode: 0 routes crops to PixLabFunctionalities22, 1 to HandCropActivity.
 */
package com.dalladex.pixelimagemaker;

public class ConstantValues22 {
    static int mode=0;
}
