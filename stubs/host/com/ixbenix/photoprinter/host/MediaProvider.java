/*
 * Stands in for the phone's media store (content provider authority "media") under Robolectric:
 * the images table (_id, _data, _size, bucket_id, bucket_display_name, ...) and the MINI
 * thumbnails table of content://media/external/images/..., getType, and the files behind
 * content://media/external/images/media/<id> (a sized request, as Thumbnails.getThumbnail makes,
 * gets the thumbnail). Its rows live in an in-memory SQLite database; the photos are JPEG files made
 * at run time with Bitmap.compress, and scan() adds a file the way the media scanner does.
 */
package com.ixbenix.photoprinter.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves image and thumbnail rows from an in-memory SQLite database created in onCreate, which
 * must run before scan or makePhotos. Each Uri goes through target() to a table and an optional
 * row id, which query, getType and openFile then use. Rows are only added through scan() and
 * makePhotos(), because insert, delete and update throw.
 */
public class MediaProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final String IMAGES = "images", THUMBS = "thumbnails";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER,"
                + " _display_name TEXT, mime_type TEXT, title TEXT, width INTEGER, height INTEGER, orientation INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, date_taken INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER,"
                + " kind INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    /** "images" or "thumbnails", and the row id if the Uri names one (else null). */
    private static String[] target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        // external/images/media[/id] or external/images/thumbnails[/id]
        if (!AUTHORITY.equals(uri.getAuthority()) || seg.size() < 3 || !"images".equals(seg.get(1))) return null;
        String table = "media".equals(seg.get(2)) ? IMAGES : "thumbnails".equals(seg.get(2)) ? THUMBS : null;
        if (table == null || seg.size() > 4) return null;
        return new String[]{table, seg.size() == 4 ? seg.get(3) : null};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        if (t == null) return null;
        if (t[1] != null) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{t[1]});
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t[0]);
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String[] t = target(uri);
        if (t == null) return null;
        if (t[1] == null) return t[0].equals(IMAGES) ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.dir/thumbnail";
        if (t[0].equals(THUMBS)) return "image/jpeg";
        try (Cursor c = db.rawQuery("SELECT mime_type FROM images WHERE _id=?", new String[]{t[1]})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String[] t = target(uri);
        if (t == null || t[1] == null) throw new FileNotFoundException(uri.toString());
        // The mode argument is ignored and the file always opens read-only, whereas the platform
        // provider can also open image files for writing.
        return ParcelFileDescriptor.open(new File(dataOf(t[0], t[1])), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** A request with a size (ContentResolver.loadThumbnail) gets the image's thumbnail file. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String[] t = target(uri);
        if (t != null && t[0].equals(IMAGES) && t[1] != null && opts != null && opts.containsKey(ContentResolver.EXTRA_SIZE)) {
            String thumb = null;
            try (Cursor c = db.rawQuery("SELECT _data FROM thumbnails WHERE image_id=? ORDER BY kind", new String[]{t[1]})) {
                if (c.moveToFirst()) thumb = c.getString(0);
            }
            if (thumb == null) thumb = dataOf(IMAGES, t[1]);
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(thumb), ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    private String dataOf(String table, String id) throws FileNotFoundException {
        try (Cursor c = db.rawQuery("SELECT _data FROM " + table + " WHERE _id=?", new String[]{id})) {
            if (!c.moveToFirst()) throw new FileNotFoundException(table + "/" + id);
            return c.getString(0);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Unlike the platform provider, which accepts inserts into the images table, this stub
        // throws, so rows come only from scan().
        throw new UnsupportedOperationException("the app only adds photos through the media scanner");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    // ---- the photos ----

    /**
     * Adds an image file the way the media scanner does: a row in images (its folder is the
     * bucket) and a MINI thumbnail. A file already known keeps its row. Returns its content Uri.
     */
    public synchronized Uri scan(File file) throws IOException {
        String path = file.getAbsolutePath();
        try (Cursor c = db.rawQuery("SELECT _id FROM images WHERE _data=?", new String[]{path})) {
            if (c.moveToFirst()) return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        File folder = file.getParentFile();
        long now = file.lastModified() / 1000;
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_size", file.length());
        v.put("_display_name", file.getName());
        v.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        v.put("mime_type", o.outMimeType != null ? o.outMimeType : "image/jpeg");
        v.put("width", o.outWidth);
        v.put("height", o.outHeight);
        // Orientation is always 0 and date_taken comes from the file time, where the platform
        // scanner reads both from EXIF data when the file has it.
        v.put("orientation", 0);
        v.put("date_added", now);
        v.put("date_modified", now);
        v.put("date_taken", now * 1000);
        v.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());   // as Android derives it
        v.put("bucket_display_name", folder.getName());
        long id = db.insertOrThrow(IMAGES, null, v);

        File thumbs = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
        thumbs.mkdirs();
        File thumb = new File(thumbs, id + ".jpg");
        Bitmap full = BitmapFactory.decodeFile(path);
        int tw = full.getWidth(), th = full.getHeight();
        float scale = Math.min(1f, Math.min(512f / Math.max(tw, th), 384f / Math.min(tw, th)));
        Bitmap small = Bitmap.createScaledBitmap(full, Math.max(1, Math.round(tw * scale)), Math.max(1, Math.round(th * scale)), true);
        writeJpeg(small, thumb);
        ContentValues t = new ContentValues();
        t.put("_data", thumb.getAbsolutePath());
        t.put("image_id", id);
        t.put("kind", MediaStore.Images.Thumbnails.MINI_KIND);
        t.put("width", small.getWidth());
        t.put("height", small.getHeight());
        db.insertOrThrow(THUMBS, null, t);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Makes the phone's photos: three in DCIM/Camera and two in Pictures/Travel (landscape and
     * portrait), written as JPEGs under the external storage root and scanned in.
     */
    public List<Uri> makePhotos() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        List<Uri> uris = new ArrayList<>();
        uris.add(scan(writeJpeg(photo(640, 480, Color.rgb(70, 130, 180)), new File(root, "DCIM/Camera/IMG_0001.jpg"))));
        uris.add(scan(writeJpeg(photo(480, 640, Color.rgb(60, 160, 90)), new File(root, "DCIM/Camera/IMG_0002.jpg"))));
        uris.add(scan(writeJpeg(photo(640, 480, Color.rgb(200, 120, 40)), new File(root, "DCIM/Camera/IMG_0003.jpg"))));
        uris.add(scan(writeJpeg(photo(600, 400, Color.rgb(150, 70, 160)), new File(root, "Pictures/Travel/beach.jpg"))));
        uris.add(scan(writeJpeg(photo(400, 600, Color.rgb(200, 60, 70)), new File(root, "Pictures/Travel/tower.jpg"))));
        return uris;
    }

    /** A plain picture: a background colour, a light sun and a dark ground strip. */
    public static Bitmap photo(int width, int height, int color) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(color);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.rgb(250, 230, 120));
        c.drawCircle(width * 0.7f, height * 0.3f, Math.min(width, height) * 0.15f, p);
        p.setColor(Color.rgb(40, 50, 40));
        c.drawRect(0, height * 0.75f, width, height, p);
        return b;
    }

    public static File writeJpeg(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return file;
    }
}
