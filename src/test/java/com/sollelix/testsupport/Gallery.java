package com.sollelix.testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/** Test support: a picture provider that, as FileProvider does, answers a query for _data with no such column. */
public class Gallery extends ContentProvider {

	/** A picture of this provider (registers it for the running test). */
	public static Uri picture() {
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		return Uri.parse("content://gallery.test/pictures/1");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor row = new MatrixCursor(new String[0], 1);
		row.addRow(new Object[0]);
		return row;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
