package com.solrafen.snappii.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the app: their MIME types, copying a stream into one, and handing one to another app
 * through the app's FileProvider.
 */
public class FileUtils {

    public static boolean isImageMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static String getMimeType(Context context, Uri uri) {
        // A content URI's type comes from its provider. Any other URI's type is guessed from its
        // extension, and is null when unknown.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    public static void writeStreamToFile(InputStream in, File file) throws IOException {
        org.apache.commons.io.FileUtils.copyInputStreamToFile(in, file);
    }

    /**
     * The content URI of a file in the app's storage that other apps may be allowed to open.
     */
    public static Uri convertUriForFileProvider(Context context, File file) {
        // The authority must equal the one the FileProvider is declared with. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Lets every app that can take the intent read and write the URI.
     */
    public static void grantUriPermissionForFileProvider(Context context, Uri uri, Intent intent) {
        // The flags reach the app that takes the intent. The explicit grants below also reach
        // every app that could take it, as listed in a chooser.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(info.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Offers the file to the apps that take a shared file of that type.
     */
    public static void share(Context context, File file, String mimeType) {
        Uri uri = convertUriForFileProvider(context, file);
        Intent share = new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri);
        grantUriPermissionForFileProvider(context, uri, share);
        // Titled "Share Image" unless the localisation table has shareOptionsTitle.
        context.startActivity(Intent.createChooser(share, Utils.getLocalString("shareOptionsTitle", "Share Image")));
    }

    public static boolean isFileExists(String path) {
        // False for a directory as well as for a missing path.
        return new File(path).isFile();
    }

    /**
     * The extension of the file a path or URL names, without the dot; "" when it has none.
     */
    public static String getFileExtension(String path) {
        // The query and fragment are dropped first, so ".../a.jpg?v=2" gives "jpg".
        String name = path.replaceAll("[?#].*$", "");
        // Only the last segment counts, so a dot in a folder name, as in "/x.d/file", gives "".
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A trailing dot gives "", and a leading one, as in ".nomedia", gives "nomedia".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
