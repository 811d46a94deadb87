/*
 * Static helpers that turn bitmaps into JPEG bytes and back, download one from a URL, rotate it,
 * scale it down, choose a decode sample size, crop it to a tinted or plain circle, or tint a whole
 * image. The rounding and filter methods recycle their input, so callers must not use it
 * afterwards.
 */
package com.quavolio.evsato.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtil {

    /**
     * 전달받은 비트맵을 바이트 배열로 변형하여 반환
     *
     * @param bitmap 이미지 파일
     * @return 바이트 배열
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // JPEG at quality 100 still drops the alpha channel, so transparent areas do not survive a
        // round trip.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        return byteArray;
    }

    /**
     * 바이트 배열을 비트맵으로 변형하여 반환
     *
     * @param bytes 바이트 배열
     * @return bitmap 이미지 파일
     */
    public static Bitmap byteArrayToBitmap(byte[] bytes) {
        // bytes must be non-null; data that cannot be decoded gives null from BitmapFactory.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Blocks on network I/O, so it belongs off the main thread; any failure, including a null
     * urlPath, is caught and gives null.
     */
    public static Bitmap getUrlToBitmap(String urlPath) {

        Bitmap bitmap = null;

        try {

            // Both "" and the literal text "null" count as no image.
            if (urlPath.equals("") || urlPath.equals("null")) return null;

            URL url = new URL(urlPath);
            URLConnection conn = url.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            try {
                bitmap = BitmapFactory.decodeStream(bis);
            } finally {
                // The stream is closed even when decoding throws; a stream that is not an image
                // decodes to null.
                bis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static Bitmap rotateImage(Bitmap bitmap, float angle) {
        if (bitmap == null) return null;

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new bitmap sized to the rotated bounds, so 90 degrees turns 400x300 into
        // 300x400; the input is not recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Only the three pure-rotation EXIF values map to degrees; mirrored and unknown orientations
     * give 0.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    /**
     * Scales so the longer side equals targetSize, keeping the aspect ratio and never enlarging.
     */
    public static Bitmap resizeBitmapImageFn(Bitmap bitmap, int targetSize) {
        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = targetSize;
        int newHeight = targetSize;
        float rate = 0.0f;

        // Square images take the height branch. Example: 4000x3000 with targetSize 1000 gives rate
        // 0.25 and 1000x750; an 800x600 image stays 800x600.
        if (width > height) {
            if (targetSize < width) {
                rate = newWidth / (float) width;
                newHeight = (int) (height * rate);
            } else {
                newWidth = width;
                newHeight = height;
            }
        } else {
            if (targetSize < height) {
                rate = newHeight / (float) height;
                newWidth = (int) (width * rate);
            } else {
                newWidth = width;
                newHeight = height;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Same computation and result as resizeBitmapImageFn.
     */
    public static Bitmap resizeBitmapImage(Bitmap bitmap, int targetSize) {
        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = targetSize;
        int newHeight = targetSize;
        float rate = 0.0f;

        if (width > height) {
            if (targetSize < width) {
                rate = newWidth / (float) width;
                newHeight = (int) (height * rate);
            } else {
                newWidth = width;
                newHeight = height;
            }
        } else {
            if (targetSize < height) {
                rate = newHeight / (float) height;
                newWidth = (int) (width * rate);
            } else {
                newWidth = width;
                newHeight = height;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Reads outWidth and outHeight, normally filled by a decode with inJustDecodeBounds, and
     * returns 1 or a larger power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                // Example: 4000x3000 against 500x500 halves to 2000x1500; 1500 and 2000 pass so it
                // becomes 2, 750 and 1000 pass so it becomes 4, 375 fails, so 4 is returned.
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Crops the centred square and clips it to a circle, drawn through a color filter tint.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {

        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // inRadius ends up as the shorter side and serves as the side length of the square.
        int inRadius = 0;

        if (width < height) {
            inRadius = width;
        } else {
            inRadius = height;
        }

        // Centres the crop: 400x300 gives a side of 300, inX 50 and inY 0.
        int inX = (width - inRadius) / 2;
        int inY = (height - inRadius) / 2;

        Bitmap bmap = Bitmap.createBitmap(bitmap, inX, inY, inRadius, inRadius);

        Bitmap output = Bitmap.createBitmap(inRadius, inRadius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, inRadius, inRadius);
        final RectF rectF = new RectF(rect);

        Paint paint = new Paint();

        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor("#80000000"), PorterDuff.Mode.SRC_ATOP);

        paint.setColorFilter(colorFilter);
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);

        canvas.drawARGB(0, 0, 0, 0);
        // The oval sets the destination alpha; SRC_IN then keeps bitmap pixels only where the oval
        // was drawn, leaving the corners transparent.
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmap, 0, 0, paint);

        // The input is recycled here, so it must not be drawn again.
        bitmap.recycle();
        return output;
    }

    /**
     * The same circular crop as getRoundedBitmap, drawn without the color filter.
     */
    public static Bitmap getRoundedBitmapNoFilter(Bitmap bitmap) {

        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int inRadius = 0;

        if (width < height) {
            inRadius = width;
        } else {
            inRadius = height;
        }

        int inX = (width - inRadius) / 2;
        int inY = (height - inRadius) / 2;

        Bitmap bmap = Bitmap.createBitmap(bitmap, inX, inY, inRadius, inRadius);

        Bitmap output = Bitmap.createBitmap(inRadius, inRadius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, inRadius, inRadius);
        final RectF rectF = new RectF(rect);

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmap, 0, 0, paint);

        bitmap.recycle();
        return output;
    }

    /**
     * Keeps the full size and draws every pixel through the color filter tint.
     */
    public static Bitmap getFilterBitmap(Bitmap bitmap) {

        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        Paint paint = new Paint();

        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor("#5F000000"), PorterDuff.Mode.SRC_ATOP);

        canvas.drawARGB(0, 0, 0, 0);
        // Drawn with the fresh Paint, whose default opaque colour covers the whole area, so the
        // SRC_IN pass below keeps every pixel of the bitmap.
        canvas.drawRect(rectF, paint);

        paint.setColorFilter(colorFilter);
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // The input is recycled, as in the rounding methods.
        bitmap.recycle();
        return output;
    }
}
