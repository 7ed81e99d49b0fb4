/*
 * Keeps inserted file paths in memory in insertion order and answers lookups with a single _id
 * column whose value is the path's 1-based position in that list, so the id returned by insert
 * matches the one query finds later.
 */
package com.Welbelia.IrishCrochet.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * TEST STAND-IN for the device's media store, with only what the galleries use: a row looked up
 * by its file path, and a row published by inserting the path of a file that the app wrote itself,
 * as Android's media provider allows. Robolectric's own fake refuses any insert that names a path.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Position i holds the row with _id i + 1; a duplicate path is appended again, and query finds
     * its first copy.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        // The selection text is ignored and selectionArgs[0] is taken as the path, so a null or
        // empty selectionArgs throws.
        int index = paths.indexOf(selectionArgs[0]);
        if (index >= 0) {
            cursor.addRow(new Object[]{index + 1});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString("_data");
        // Refuses a path that is not an existing regular file, such as a directory or a file not
        // yet written.
        if (!new File(path).isFile()) {
            throw new IllegalArgumentException("Mutation of _data is not allowed.");
        }
        paths.add(path);
        // For example, the first insert makes the list size 1 and returns uri/1, and querying that
        // path then finds index 0 and returns _id 1.
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
