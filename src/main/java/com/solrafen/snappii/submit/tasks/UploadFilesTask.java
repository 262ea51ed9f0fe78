/*
 * Uploads each file value whose path points at the device and replaces that path with the URL the
 * server returns. This prepare step leaves the form referring to uploaded files. The first failure
 * stops the loop and is kept as the error result, and files uploaded before it keep their new
 * URLs.
 */
package com.solrafen.snappii.submit.tasks;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.BaseApiRequest;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.snappii.submit.actionResult.UploadFilesActionResult;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends the form's files that are on the device to the server ("uploadFile"), so the form sends
 * their URLs.
 */
class UploadFilesTask extends PrepareTask {
    private final SFormValue formValue;
    /**
     * Stays null when every upload worked, which getErrorActionResult reports as success.
     */
    private ActionResult error;

    UploadFilesTask(SFormValue formValue) {
        this.formValue = formValue;
    }

    static boolean hasLocalFiles(SFormValue formValue) {
        for (SValue value : formValue.getValues()) {
            if (isLocal(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLocal(SValue value) {
        String path = value instanceof SFileValue ? ((SFileValue) value).getPath() : null;
        // Only SFileValue paths count. A path is local when it is absolute or uses the content: or
        // file: scheme, and any other path, such as an http URL, is left alone.
        return path != null && (path.startsWith("/") || path.startsWith("content:") || path.startsWith("file:"));
    }

    @Override
    public void run() {
        try {
            for (SValue value : formValue.getValues()) {
                if (isLocal(value)) {
                    SFileValue file = (SFileValue) value;
                    // Overwriting the path means a retried submission no longer sees this file as
                    // local, so it is not uploaded twice.
                    file.setPath(upload(file.getPath()));
                }
            }
        } catch (NetworkException e) {
            error = UploadFilesActionResult.from(e);
        } catch (SnappiiApiException e) {
            error = new ServerApiErrorActionResult(e);
        } catch (IOException e) {
            error = new ServerApiErrorActionResult(new SnappiiApiException(e.getMessage(), 0, 0));
        }
    }

    private static String upload(String path) throws IOException, SnappiiApiException {
        byte[] bytes;
        // Absolute paths are opened as files. content: and file: URIs go through the
        // ContentResolver. The stream is closed whether or not reading fails.
        try (InputStream in = path.startsWith("/") ? new FileInputStream(path)
                : SnappiiApplication.getContext().getContentResolver().openInputStream(Uri.parse(path))) {
            bytes = IOUtils.toByteArray(in);
        }
        BaseApiRequest<JsonObject> request = NewSnappiiRequestor.jsonCommand("uploadFile");
        // The file name sent is the last path segment. For example, "/data/img/a.jpg" sends
        // "a.jpg".
        request.getParams().put("fileName", Uri.parse(path).getLastPathSegment());
        // The whole file is read into memory and sent as one Base64 string without line breaks.
        request.getParams().put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
        // The response must hold a "url" member; that string becomes the value's new path.
        return NewSnappiiRequestor.getSharedInstance().execute(request).get("url").getAsString();
    }

    @Override
    public ActionResult getErrorActionResult() {
        return error;
    }
}
