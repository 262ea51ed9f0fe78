/*
 * Encodes the value's text with ZXing's QRCodeWriter at the given size and paints each module
 * black or white into an RGB_565 bitmap. The bitmap is written as a PNG to
 * files/codes/<controlId>.png, and that path is stored on the value. Encoding and write errors
 * both surface as IOException.
 */
package com.solrafen.snappii.asynctask;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.values.SCodeValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Draws a code value's text as a QR code into a PNG file, which becomes the value's image.
 */
public class EncodeCodeHelper {

    public static void encodeQRFrom(SCodeValue value, int width, int height) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(value.getTextValue(), BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            // WriterException is wrapped so that callers handle only one checked type.
            throw new IOException(e);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // The bitmap is set pixel by pixel, width times height calls, e.g. 40,000 for 200 by 200.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File dir = new File(SnappiiApplication.getContext().getFilesDir(), "codes");
        // The result is ignored; if the folder can't be made, opening the stream below throws.
        dir.mkdirs();
        // Each control has one file, so a new code overwrites the control's previous image.
        File file = new File(dir, value.getControlId() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is set only after the file is written, so on failure the value keeps its old
        // path.
        value.setImagePath(file.getAbsolutePath());
    }
}
