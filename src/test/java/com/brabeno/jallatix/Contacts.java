/*
 * Stands in for the phone's contacts during a test: register installs an instance under the
 * contacts authority of Robolectric's content resolver, every query then returns all stored rows
 * unfiltered, and writes change nothing.
 */
package com.brabeno.jallatix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.shadows.ShadowContentResolver;

/** The phone's contacts, as a test registers them in place of the phone's contacts provider. */
public class Contacts extends ContentProvider {

	/**
	 * Rows as passed to register, kept by reference; each one becomes one cursor row.
	 */
	private final String[][] rows;

	private Contacts(String[][] rows) {
		this.rows = rows;
	}

	/** Registers contacts given as {id, name, number} rows. */
	public static void register(String[]... rows) {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts(rows));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Selection, arguments and sort order are ignored, so every query sees all rows in the
		// order given. Each row needs exactly one value per projected column, because
		// MatrixCursor.addRow rejects an array of any other length.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String[] row : rows) {
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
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
