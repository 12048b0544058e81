/*
 * Saves an HTTP response body into the app's private files directory and redraws bitmaps.
 * downloadToFile streams the body in 4096-byte chunks and reports success as a boolean.
 * toGrayscale and flattenOnWhite each draw the source onto a new ARGB_8888 bitmap of the same size
 * and leave the source unchanged.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileHelper {

    public static String defaultData = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAAYdEVYdFNvZnR3YXJlAHBhaW50Lm5ldCA0LjEuNv1OCegAAAAMSURBVBhXY/j//z8ABf4C/qc1gYQAAAAASUVORK5CYII=";

    public static boolean downloadToFile(ResponseBody body, String filePath) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // An existing file counts as done, so true is returned without reading the body and
            // any earlier file is kept. The name goes through getFileStreamPath, so it must be a
            // plain file name: a path separator makes that call throw IllegalArgumentException,
            // which this method does not catch.
            if (ContextHelper.getAppContext().getFileStreamPath(filePath).exists()) {
                return true;
            }

            String strFileName = ContextHelper.getAppContext().getFilesDir().getAbsolutePath() + File.separator + filePath;
            byte[] fileReader = new byte[4096];

            // contentLength is used only in the progress log, and it may be -1 when the size is
            // unknown.
            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;

            // stream failures, including on close, end in the IOException handler below
            try {
                inputStream = body.byteStream();

                File file = new File(strFileName);
                outputStream = new FileOutputStream(file);

                while (true) {
                    // read returns -1 at the end of the stream. Only the count it reports is
                    // written, because the last chunk may not fill the buffer.
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    PsLog.debug("FileHelper", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // Any I/O failure, whether in reading, writing, flushing or closing, gives false
            // rather than an exception, and removes the partly written file.
            ContextHelper.getAppContext().getFileStreamPath(filePath).delete();
            return false;
        }
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);

        Paint paint = new Paint();
        ColorMatrix cmTemp = new ColorMatrix();
        cmTemp.setSaturation(0);

        // inverts the colour channels after desaturation
        ColorMatrix cmContrast = new ColorMatrix(new float[]
                {
                        -0.9f, 0, 0, 0, 255,
                        0, -0.9f, 0, 0, 255,
                        0, 0, -0.9f, 0, 255,
                        0, 0, 0, 1, 0
                });

        // preConcat makes the saturation step run first. Each channel becomes a gray value v and
        // then 255 - 0.9v, so black turns to 255 and white to 25.5, while alpha is kept.
        cmContrast.preConcat(cmTemp);

        paint.setColorFilter(new ColorMatrixColorFilter(cmContrast));
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    public static Bitmap flattenOnWhite(Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The white fill lies under the drawn bitmap, so transparent pixels come out white and
        // translucent ones are blended against white.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        return out;
    }
}
