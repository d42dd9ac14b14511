package hu.velderio.r_draw;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Plays the host's media store for the tests: a scanned file gets a content Uri whose DATA column
 * holds its path. The gallery hands such a Uri back, and Android turns the camera's file Uri into one.
 */
public class MediaHost extends ContentProvider {
	/**
	 * Static, so the test and the provider share one list; the index in a Uri is the list
	 * position.
	 */
	private static final List<String> paths = new ArrayList<>();

	static void register() {
		paths.clear();
		Robolectric.buildContentProvider(MediaHost.class).create(MediaStore.AUTHORITY);
	}

	static Uri add(File file) {
		paths.add(file.getPath());
		// The first file gets .../media/0, the second .../media/1.
		return Uri.parse("content://media/external/images/media/" + (paths.size() - 1));
	}

	static File file(Uri uri) {
		// A Uri not made by add fails with a number or index exception.
		return new File(paths.get(Integer.parseInt(uri.getLastPathSegment())));
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// The argument is read as a file path; the method name and extras are ignored.
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Always one DATA row, whatever projection or selection is asked for.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { file(uri).getPath() });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
