package com.dalladex.pixelimagemaker;

/**
 * Hands a sticker pick, by drawable id, to the screen that shows the stickers.
 */
public interface onSomeEventListener {
    void someEvent(int s);
}
