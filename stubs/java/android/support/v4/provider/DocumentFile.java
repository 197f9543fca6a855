/*
 * Stand-in for the support library's DocumentFile. It carries only the members this project
 * calls, each one a DocumentsContract call on a document inside a tree the user granted.
 */
package android.support.v4.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class DocumentFile {
    private final Context context;
    private final Uri uri;

    private DocumentFile(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** The root document of a granted tree. */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        return new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
    }

    /** The document's URI. */
    public Uri getUri() {
        return uri;
    }

    /** The document's display name, or null. */
    public String getName() {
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
    public DocumentFile[] listFiles() {
        ArrayList<DocumentFile> children = new ArrayList<>();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        Cursor cursor = context.getContentResolver().query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    children.add(new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0))));
                }
            } finally {
                cursor.close();
            }
        }
        return children.toArray(new DocumentFile[0]);
    }

    /** Creates a document in this directory, or returns null when the provider does not. */
    public DocumentFile createFile(String mimeType, String displayName) {
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri created = DocumentsContract.createDocument(resolver, uri, mimeType, displayName);
            return created != null ? new DocumentFile(context, created) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
