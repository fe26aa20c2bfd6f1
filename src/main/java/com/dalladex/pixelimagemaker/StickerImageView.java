/*
 * Adds setImageResource, which decodes a drawable and hands it to setBitmap. Also adds a listener
 * of its own type: setOperationListener wraps it in a StickerView1 listener that forwards each
 * callback and passes this sticker instead of the StickerView1 argument, so callers get a
 * StickerImageView without casting.
 */
package com.dalladex.pixelimagemaker;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * The light-effect editor's sticker: a StickerView1 made from a drawable, whose listener gets
 * this StickerImageView.
 */
public class StickerImageView extends StickerView1 {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerImageView imageView);

        void onTop(StickerImageView imageView);
    }

    public StickerImageView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        // Going through setBitmap also clears placed, so the image is centred afresh the next time
        // onSizeChanged runs.
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setOperationListener(final OperationListener listener) {
        setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick() {
                listener.onDeleteClick();
            }

            @Override
            public void onEdit(StickerView1 stickerView) {
                listener.onEdit(StickerImageView.this);
            }

            @Override
            public void onTop(StickerView1 stickerView) {
                listener.onTop(StickerImageView.this);
            }
        });
    }
}
