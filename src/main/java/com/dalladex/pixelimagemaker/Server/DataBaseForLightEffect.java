/*
 * A SQLiteOpenHelper over light_effects.db, version 1, with two tables of the same shape: one for
 * back images and one for front images. The public Insert and Retrieve pairs route to a shared
 * private insert or image helper by table name. Lookups match on the name column and read only the
 * image blob, and the listing returns every back image in cursor order.
 */
package com.dalladex.pixelimagemaker.Server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the downloaded light-effect packs: the back and the front image of each, by name.
 */
public class DataBaseForLightEffect extends SQLiteOpenHelper {

    private static final String BACK = "light_effect_back", FRONT = "light_effect_front";

    public DataBaseForLightEffect(Context context) {
        super(context, "light_effects.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{BACK, FRONT}) {
            // Both tables get the same four columns and no key or unique constraint, so a name can
            // be stored twice; image then returns whichever row the cursor yields first.
            db.execSQL("CREATE TABLE " + table + " (identity INTEGER, image BLOB, name TEXT, bytes_size INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void Open() {
        getWritableDatabase();
    }

    public void Close() {
        close();
    }

    public void InsertBigBackImages(int identity, byte[] image, String name, int bytesSize) {
        insert(BACK, identity, image, name, bytesSize);
    }

    public void InsertBigFrontImages(int identity, byte[] image, String name, int bytesSize) {
        insert(FRONT, identity, image, name, bytesSize);
    }

    private void insert(String table, int identity, byte[] image, String name, int bytesSize) {
        ContentValues values = new ContentValues();
        values.put("identity", identity);
        values.put("image", image);
        values.put("name", name);
        values.put("bytes_size", bytesSize);
        // insertOrThrow raises an SQLException when the row cannot be inserted, instead of
        // returning -1 as insert does.
        getWritableDatabase().insertOrThrow(table, null, values);
    }

    /**
     * The name when a back image is stored under it, else an empty string.
     */
    public String ExistLightEffectBackName(String name) {
        return RetrieveBigBackImagesFromDB(name) == null ? "" : name;
    }

    public String ExistLightEffectFrontName(String name) {
        return RetrieveBigFrontImagesFromDB(name) == null ? "" : name;
    }

    /**
     * The image stored under the name, or null.
     */
    public byte[] RetrieveBigBackImagesFromDB(String name) {
        return image(BACK, name);
    }

    public byte[] RetrieveBigFrontImagesFromDB(String name) {
        return image(FRONT, name);
    }

    private byte[] image(String table, String name) {
        try (Cursor cursor = getWritableDatabase().query(table, new String[]{"image"}, "name = ?",
                new String[]{name}, null, null, null)) {
            // Only the first matching row is read, and no match gives null.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    public List<byte[]> LightEffectBackTableImages() {
        List<byte[]> images = new ArrayList<>();
        // Every blob of the back table is gathered into memory at once, one array per row.
        try (Cursor cursor = getWritableDatabase().query(BACK, new String[]{"image"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) images.add(cursor.getBlob(0));
        }
        return images;
    }
}
