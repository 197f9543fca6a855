/*
 * Stand-in for the support library's DocumentFile under the name this project calls it by. It
 * carries only the members this project calls, each one a DocumentsContract call on a document
 * inside a tree the user granted.
 */
package android.support.v4.f;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class a {
    private final Context context;
    private final Uri uri;

    private a(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** The root document of a granted tree. */
    public static a a(Context context, Uri treeUri) {
        return new a(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
    }

    /** The document's URI. */
    public Uri a() {
        return uri;
    }

    /** The document's display name, or null. */
    public String b() {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The documents in this directory. */
    public a[] c() {
        ArrayList<a> children = new ArrayList<>();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        Cursor cursor = context.getContentResolver().query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    children.add(new a(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0))));
                }
            } finally {
                cursor.close();
            }
        }
        return children.toArray(new a[0]);
    }

    /** Creates a document in this directory, or returns null when the provider does not. */
    public a a(String mimeType, String displayName) {
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri created = DocumentsContract.createDocument(resolver, uri, mimeType, displayName);
            return created != null ? new a(context, created) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
