package se.zalrenex.bilweb.cardealer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at params[1] in the background and hands it to the listener on the main
 * thread; any failure hands on null.
 */
public class BWImageLoader extends AsyncTask<String, Void, Bitmap> {

    public interface OnPictureDownloaded {
        public void onPictureCompleted(Bitmap bitmap);
    }

    /**
     * How far the image is scaled down while decoding: NORMAL keeps its full size.
     */
    public enum BWImageLoaderInSampleSize {
        NORMAL(1);

        private final int inSampleSize;

        BWImageLoaderInSampleSize(int inSampleSize) {
            this.inSampleSize = inSampleSize;
        }
    }

    private final OnPictureDownloaded listener;

    private final BWImageLoaderInSampleSize sampleSize;

    public BWImageLoader(OnPictureDownloaded listener, BWImageLoaderInSampleSize sampleSize) {
        this.listener = listener;
        this.sampleSize = sampleSize;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            InputStream in = new URL(params[1]).openStream();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize.inSampleSize;
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onPictureCompleted(bitmap);
    }
}
