/*
 * Downloads an image over HTTP on a background thread, decodes it to a bitmap, then writes it as a
 * PNG at the given path on the UI thread. Each step records its outcome under status, url or err
 * in a JSON object that the caller supplies. The callback receives that same object after a
 * success or a failure.
 */
package app.ui.layout;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloader {
    public Context context;


    public ImageDownloader(Context context) {
        this.context = context;
    }

    /**
     * This is a non-static inner class so the post-execute step can reach the outer context; like
     * any AsyncTask, each instance runs once.
     */
    public class BitmapDownloadTask extends AsyncTask<Void,String,Bitmap>{

        public URL url;
        public String filePath;
        public ImageSaveCallback callback;
        /**
         * Shared result object: this task adds keys to it and hands the same instance back through
         * the callback.
         */
        public JSONObject result;

        public BitmapDownloadTask(URL url, String filepath, JSONObject result, ImageSaveCallback callback) {
            this.url = url;
            this.filePath = filepath;
            this.result=result;
            this.callback=callback;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) this.url.openConnection();
                con.connect();
                InputStream in = con.getInputStream();
                //Bytes to Bitmap
                putResult("status", String.valueOf(con.getResponseCode()));
                // decodeStream returns null for data it cannot decode, which onPostExecute reports
                // as a failed download even though status was already recorded.
                return BitmapFactory.decodeStream(new BufferedInputStream(in));
            } catch (IOException ex) {
                putResult("err",ex.getMessage());
                ex.printStackTrace();
            } finally {
                con.disconnect();
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread, so PNG compression and the file write happen there.
            if(bitmap != null) {
                ContextWrapper cw = new ContextWrapper(context);
                File directory = cw.getDir("Images", Context.MODE_PRIVATE);
                File imageFile = new File(filePath);

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imageFile);
                    // PNG is lossless, so the quality value 100 has no effect; a false return is
                    // turned into an IOException so it lands under err.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                        throw new IOException("Could not write the image");
                    fos.flush();
                    fos.close();
                    // url is set only once the file is written.
                    putResult("url", filePath);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    IOUtils.closeQuietly(fos);
                    putResult("err", ex.getMessage());
                }
            }
            else{
                putResult("err","Download failed");
            }
            // Reached after both branches, so the callback fires once per task with whatever keys
            // were set.
            this.callback.imageSaved(this.result);
        }

        /**
         * JSON errors are printed and swallowed so a failed put never stops the download or the
         * callback.
         */
        public final void putResult(String key,String value){
            try {
                this.result.put(key,value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface ImageSaveCallback{
        void imageSaved(JSONObject data);
    }

}
