/*
 * Turns Storage Access Framework URIs into filesystem path strings and handles the directory
 * picker. openDocumentTree starts ACTION_OPEN_DOCUMENT_TREE with the stored requestCode. The
 * Activity passes the result's Intent to handleActivityResult, which keeps a persistable grant,
 * records treeUri and treePath, queries the document flags and returns a DocumentFile for the
 * tree. getDocumentPath tries external-storage document ids, then media ids through MediaStore's
 * _data column, then the public Downloads or Documents folder by display name, falling back to "".
 * Most failures become "", null, -1 or false rather than exceptions.
 */
package com.minevan.multitrackplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public class DocumentUriResolver {
    //SAF Methods
    Context context = null;
    /**
     * Every query and the picker launch go through this Activity.
     */
    Activity activity = null;
    /**
     * The constructor replaces this default; the Activity's result handler is expected to match on
     * it.
     */
    int requestCode=10001;
    String path="";
    String documentPath = "";
    String displayName = "";
    /**
     * Written by handleActivityResult; empty when the picked tree is not on external storage.
     */
    String treePath = "";
    Uri downloadUri = null;
    /**
     * Written by handleActivityResult from the picker result.
     */
    Uri treeUri = null;
    boolean pendingRead = false;
    boolean pendingWrite = false;
    boolean grantedPermission = false;
    boolean isDocumentTree = false;
    boolean isExternalStorage = false;
    boolean isMediaProvider = false;
    boolean isDownloadsProvider = false;
    boolean isOpenDocumentTree = false;
    boolean permissionRequested=false;
    public DocumentUriResolver( Activity activity, int requestCode)
{

    this.activity = activity;
    this.requestCode = requestCode;
}

    /**
     * Null is ignored. Runtime exceptions from close() are rethrown, while checked ones are
     * swallowed.
     */
    private static void closeQuietly(AutoCloseable closeable)
    {
        try
        {
            if (closeable != null)
            {
                closeable.close();
            }
        }
        catch (RuntimeException rethrown)
        {
            throw rethrown;
        }
        catch (Exception ignored)
        {
        }
    }


    /**
     * Returns the first row's _data value, or null when the query gives no cursor or no rows.
     * There is no catch here: query errors and a missing column propagate to the caller, but the
     * cursor is always closed.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try
        {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst())
            {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Matches on the URI authority only; a null uri throws.
     */
    public static boolean isDownloadsDocument(Uri uri)
    {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri)
    {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Narrows the long value by cast, so only the low 32 bits are kept.
     */
    private static int getIntColumn(Context context, Uri uri, String column, int defaultValue)
    {
        return (int) getLongColumn(context, uri, column, defaultValue);
    }

    /**
     * The default comes back when the query returns null (moveToFirst then throws and is caught),
     * has no rows, or holds a null value. getContentResolver sits outside the try, so a null
     * context still throws.
     */
    private static long getLongColumn(Context context, Uri uri, String column, long defaultValue)
    {
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(uri, new String[] { column }, null, null, null);
            if (cursor.moveToFirst())
            {
                if (!cursor.isNull(0))
                {
                    return cursor.getLong(0);
                }
            }
        }
        catch (Exception ignored)
        {

        }
        finally
        {
            closeQuietly(cursor);
        }
        return defaultValue;
    }

    /**
     * Nine hasFlag calls, and so nine separate queries of the same column.
     */
    void readDocumentFlags(Uri uri)
    {
        try
        {
            // results are not kept; each check queries the document's flags
            hasFlag(uri, DocumentsContract.Document.FLAG_SUPPORTS_COPY);
            hasFlag(uri, DocumentsContract.Document.FLAG_SUPPORTS_DELETE);
            hasFlag(uri, DocumentsContract.Document.FLAG_SUPPORTS_MOVE);
            hasFlag(uri, DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE);
            hasFlag(uri, DocumentsContract.Document.FLAG_SUPPORTS_RENAME);
            hasFlag(uri, DocumentsContract.Document.FLAG_SUPPORTS_REMOVE);
            hasFlag(uri, DocumentsContract.Document.FLAG_SUPPORTS_WRITE);
            hasFlag(uri, DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT);
            hasFlag(uri, 8192);
        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * 0 means the column was missing or null; -1 only if getIntColumn throws. -1 has every bit
     * set, so hasFlag reports any flag as present for that value.
     */
    int getDocumentFlags(Uri uri)
    {
        int flags = -1;
        try
        {
            flags=getIntColumn(activity,uri,DocumentsContract.Document.COLUMN_FLAGS,0);
        }
        catch (Exception e)
        {
        }
        return flags;
    }
    boolean hasFlag(Uri uri,int flag)
    {
        boolean hasFlag = false;
        try {
            // A flag is present only when all of its bits are set. Flags 0b0101 with flag 4 gives
            // 4 == 4, so true; with flag 2 it gives 0, so false.
            hasFlag =  (getDocumentFlags(uri)&flag)==flag;
        } catch (Exception e) {
        }

        return hasFlag;
    }

    /**
     * Returns "" when the query fails or yields no rows, and can return null if the display name
     * column holds null.
     */
    public String getDisplayName(Uri uri)
    {
        String name = "";
        Cursor returnCursor = null;
        try
        {
            returnCursor =
                    activity.getContentResolver().query(uri, null, null, null, null);
/*
 * Get the column index of the display name,
 * move to the first row in the Cursor and read it.
 */
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // The result of moveToFirst is not checked; on an empty cursor getString throws and
            // the name stays "".
            returnCursor.moveToFirst();
            name = returnCursor.getString(nameIndex);
        }
        catch (Exception e)
        {

        }
        finally
        {
            closeQuietly(returnCursor);
        }
        return name;
    }

    /**
     * Only external-storage trees give a path. "primary:Music" becomes the external storage
     * directory plus "/Music". "ABCD-1234:Music" becomes "/storage/ABCD-1234/Music". A "primary"
     * id without a colon throws on split[1] and gives "".
     */
    public String getTreeDocumentPath(Uri treeUri)
    {
        try
        {

            if ("com.android.externalstorage.documents".equals(treeUri.getAuthority()))
            {
                final String docId = DocumentsContract.getTreeDocumentId(treeUri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type))
                {
                    return Environment.getExternalStorageDirectory() +"/"+ split[1];
                }
                else
                {
                    return "/storage/"+docId.replace(":","/");
                }
            }
            else
            {
                return "";
            }
        }
        catch (Exception e)
        {
            return "";
        }
    }
    /**
     * Three stages, each in its own try, so a throw in one moves on to the next.
     */
    public String getDocumentPath(Uri docUri)
    {
        try
        {
            //isExternalStorageDocument()
            if ("com.android.externalstorage.documents".equals(docUri.getAuthority()))
            {
                // Same mapping as getTreeDocumentPath, but built from the document id rather than
                // the tree id.
                final String docId = DocumentsContract.getDocumentId(docUri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type))
                {
                    return Environment.getExternalStorageDirectory() +"/"+ split[1];
                }
                else
                {
                    return "/storage/"+docId.replace(":","/");
                }
            }

        }
        catch (Exception e)
        {
        }

        try
        {
            // A media id such as "image:42" queries the images table with _id = 42 and returns its
            // _data, which can be null when no row matches. A "raw:" id returns the text after
            // that four-character prefix. Any other type leaves contentUri null, and any throw
            // here, including split[1] on an id without a colon, moves on to the folder guesses
            // below.
            final String docId = DocumentsContract.getDocumentId(docUri);
            final String[] split = docId.split(":");
            final String type = split[0];

            Uri contentUri = null;
            if ("image".equals(type))
            {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            else if ("video".equals(type))
            {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            else if ("audio".equals(type))
            {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            else if ("raw".equals(type))
            {
                return docId.substring(4);
            }

            final String selection = "_id=?";
            final String[] selectionArgs = new String[] {
                    split[1]
            };

            return getDataColumn(activity, contentUri, selection, selectionArgs);
        }
        catch (Exception e)
        {
        }
        try
        {
            // Guesses the file sits directly in the public Downloads folder under its display
            // name, and returns the path only if such a file exists.
            if (isDownloadsDocument(docUri))
            {
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() +
                        File.separator +  //returns "/"
                        getDisplayName(docUri);
                if ((new File(path)).exists())
                {
                    return path;
                }
                else
                {
                    return "";
                }
            }
            else if (isMediaDocument(docUri))
            {
                // Media documents that reach this point are looked up in the public Documents
                // folder the same way; a miss falls through to "".
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() +
                        File.separator +  //returns "/"
                        getDisplayName(docUri);
                if ((new File(path)).exists())
                {
                    return path;
                }
            }
        }
        catch (Exception e)
        {
        }
    return "";
    }

    /**
     * "" means no initial location. Any other string is parsed as a URI, and a null path throws.
     * The result comes back to the Activity's onActivityResult under requestCode.
     */
    public  void openDocumentTree(String path)
    {
        Uri initialUri = null;
        if (!path.equals(""))
        {
            initialUri = Uri.parse(path);
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        // The initial location is set only when a path is given.
        if (initialUri != null)
        {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        }
        activity.startActivityForResult(intent, this.requestCode);
    }

    DocumentFile handleActivityResult(Intent data)
    {
        // A cancelled picker can deliver no Intent, and then there is nothing to resolve.
        if(data==null)
        {
            return null;
        }
        DocumentFile documentFile = null;
        try
        {
            this.treeUri = data.getData();

            try {
                int takeFlags = data.getFlags();
                // takePersistableUriPermission accepts only the read and write grant bits, so
                // every other bit of the result flags is masked off first.
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);

            } catch (Exception exception) {
            }

            try
            {
                // Gives "" for trees outside external storage.
                this.treePath = this.getTreeDocumentPath(data.getData());
            }
            catch (Exception e)
            {
            }
                this.readDocumentFlags(this.treeUri);
            // Built from the recorded tree URI; null is returned if any earlier step in this try
            // throws.
            documentFile = DocumentFile.fromTreeUri(activity,this.treeUri);
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return documentFile;
    }

}
