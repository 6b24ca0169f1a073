/*
 * Lets tests give MainActivity a folder-picker result whose tree URI resolves to real files under
 * Robolectric's external storage directory. register must run before the activity queries the
 * authority. treeOf turns a File into the tree URI a picker returns, and query maps each document
 * id back to a File through fileOf: one row for a single document, or one row per entry for a
 * children query. Inserts, deletes and updates throw UnsupportedOperationException.
 */
package com.minevan.multitrackplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test stand-in for the system's external-storage documents provider, which the folder picker
 * hands a tree of: ids are "primary:" and the path under Robolectric's external storage folder.
 * It answers the documents contract's document and children queries itself, because Robolectric's
 * content resolver calls the query form that a DocumentsProvider refuses.
 */
public class ExternalStorageDocuments extends ContentProvider {
    static final String AUTHORITY = "com.android.externalstorage.documents";

    /**
     * Creates an instance with Robolectric for AUTHORITY so that content URIs with this authority
     * reach query; it is called before the activity resolves a picked tree.
     */
    static void register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(ExternalStorageDocuments.class).create(info);
    }

    /** What the picker returns for a folder. */
    static Uri treeOf(File folder) {
        // The id is the folder's path relative to the storage root; for root R and folder R/My
        // Song it is "primary:My Song", and the +1 drops the separator. The folder has to lie
        // under the root for the substring to be correct.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY,
                "primary:" + folder.getAbsolutePath().substring(root.length() + 1));
    }

    private static File fileOf(String id) {
        // Reverses treeOf: it strips the "primary:" prefix and resolves the rest against the
        // storage root, so every id is taken to start with that prefix.
        return new File(Environment.getExternalStorageDirectory(), id.substring("primary:".length()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String treeId = DocumentsContract.getTreeDocumentId(uri);
        String id = DocumentsContract.getDocumentId(uri);
        // Answers only the tree's own document or ids below it, with the prefix followed by "/";
        // for tree "primary:My Song", the id "primary:My Song2" is refused.
        if (!id.equals(treeId) && !id.startsWith(treeId + "/")) {
            throw new SecurityException(id + " is outside the granted tree " + treeId);
        }
        // Columns follow the caller's projection, because MatrixCursor's RowBuilder.add by column
        // name ignores any column the projection does not contain.
        MatrixCursor cursor = new MatrixCursor(projection);
        if ("children".equals(uri.getLastPathSegment())) {
            // Children get the id plus "/" plus their name, in the unsorted order File.list gives;
            // a children query needs id to name a directory, since File.list returns null
            // otherwise.
            for (String name : fileOf(id).list()) addRow(cursor, id + "/" + name);
        } else {
            addRow(cursor, id);
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String id) {
        File file = fileOf(id);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, id);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE,
                file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
        // Flags of 0 advertise no write, delete or other document capabilities.
        row.add(Document.COLUMN_FLAGS, 0);
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
