/*
 * Answers the media authority from an in-memory SQLite table with one row per file under the
 * static root. A URI's second path segment picks the collection and a numeric last segment picks
 * the row, and both go ahead of the caller's own selection arguments. query first refreshes every
 * _size from disk, insert creates an empty file, and openFile, delete and file reach the file
 * through _data. add and scan fill the table.
 */
package com.drasabex.app.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Host stand-in for the device's media store (authority "media"), which Robolectric lacks.
 * Registered by the tests and the start command with {@link #register(File)}; never by the app.
 * Rows live in an in-memory SQLite table, so selections and sort orders work as on a device; each
 * row's file is root/relative_path/_display_name. Collections: external/downloads,
 * external/images/media and external/file (all rows).
 */
public class MediaStoreStandIn extends ContentProvider {
    public static File root;
    private SQLiteDatabase db;

    /** Registers the stand-in with its files under the given folder. */
    public static MediaStoreStandIn register(File folder) {
        root = folder;
        folder.mkdirs();
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT, _display_name TEXT,"
                + " mime_type TEXT, relative_path TEXT, _size INTEGER DEFAULT 0, date_added INTEGER, date_modified INTEGER,"
                + " _data TEXT, is_pending INTEGER DEFAULT 0, volume_name TEXT DEFAULT 'external_primary')");
        return true;
    }

    private static String collection(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() >= 2 && !path.get(1).equals("file")) return path.get(1);
        return null;
    }

    private static long id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private static String where(Uri uri, String selection, List<String> args) {
        List<String> head = new java.util.ArrayList<>();
        StringBuilder where = new StringBuilder("1");
        if (collection(uri) != null) {
            where.append(" AND collection = ?");
            head.add(collection(uri));
        }
        if (id(uri) >= 0) {
            where.append(" AND _id = ?");
            head.add(String.valueOf(id(uri)));
        }
        args.addAll(0, head);
        if (selection != null && !selection.isEmpty()) where.append(" AND (").append(selection).append(")");
        return where.toString();
    }

    private static List<String> args(String[] selectionArgs) {
        List<String> args = new java.util.ArrayList<>();
        if (selectionArgs != null) args.addAll(java.util.Arrays.asList(selectionArgs));
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Sizes follow the files, which the app writes through openFile.
        try (Cursor c = db.query("files", new String[] {"_id", "_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                db.execSQL("UPDATE files SET _size = ? WHERE _id = ?", new Object[] {new File(c.getString(1)).length(), c.getLong(0)});
            }
        }
        List<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String collection = collection(uri);
        row.put("collection", collection != null ? collection : "file");
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) row.put("date_added", now);
        if (!row.containsKey("date_modified")) row.put("date_modified", now);
        if (!row.containsKey("relative_path")) {
            row.put("relative_path", "images".equals(collection) ? "Pictures/" : "Download/");
        }
        String relative = row.getAsString("relative_path");
        if (!relative.endsWith("/")) row.put("relative_path", relative + "/");
        File file = new File(new File(root, row.getAsString("relative_path")), row.getAsString("_display_name"));
        file.getParentFile().mkdirs();
        try {
            // An existing file of the same name is reused, so a second row then points at it,
            // whereas the device's media store gives the new item a numbered name.
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        row.put("_data", file.getAbsolutePath());
        long id = db.insert("files", null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Puts a file into the store as the app's exports would be, and returns its content uri. */
    public Uri add(Uri collection, String relativePath, String name, String mimeType, byte[] bytes) throws IOException {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("mime_type", mimeType);
        values.put("relative_path", relativePath);
        values.put("_size", bytes.length);
        Uri uri = insert(collection, values);
        try (FileOutputStream out = new FileOutputStream(file(uri))) {
            out.write(bytes);
        }
        return uri;
    }

    /** Makes a row for every file already under the root, by its folder there. */
    public void scan() {
        java.util.ArrayDeque<File> todo = new java.util.ArrayDeque<>();
        todo.add(root);
        while (!todo.isEmpty()) {
            File[] files = todo.poll().listFiles();
            if (files == null) continue;
            for (File file : files) {
                if (file.isDirectory()) {
                    todo.add(file);
                    continue;
                }
                String relative = root.toURI().relativize(file.getParentFile().toURI()).getPath();
                String name = file.getName().toLowerCase(java.util.Locale.ROOT);
                String ext = name.substring(name.lastIndexOf('.') + 1);
                String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (mime == null) mime = ext.equals("md") ? "text/markdown" : "application/octet-stream";
                ContentValues row = new ContentValues();
                row.put("collection", relative.startsWith("Pictures/") ? "images" : relative.startsWith("Download/") ? "downloads" : "file");
                row.put("_display_name", file.getName());
                row.put("mime_type", mime);
                row.put("relative_path", relative);
                row.put("date_added", file.lastModified() / 1000);
                row.put("date_modified", file.lastModified() / 1000);
                row.put("_data", file.getAbsolutePath());
                db.insert("files", null, row);
            }
        }
    }

    /** The file behind a row. */
    public File file(Uri uri) {
        try (Cursor c = db.query("files", new String[] {"_data"}, "_id = ?", new String[] {String.valueOf(id(uri))}, null, null, null)) {
            return c.moveToFirst() ? new File(c.getString(0)) : null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        try (Cursor c = db.query("files", new String[] {"_data"}, where, args.toArray(new String[0]), null, null, null)) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        return db.delete("files", where, args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        // Changing _display_name or relative_path here only edits the row and leaves the file
        // where it was, while the device's media store moves the file to match.
        return db.update("files", values, where(uri, selection, args), args.toArray(new String[0]));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
