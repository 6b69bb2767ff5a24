package app.ui.layout;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class FileDownloadTask extends AsyncTask<String,String, String> {
    public File outputFile;
    public DownloadListener listener;
    public String filePath;

    public FileDownloadTask(String filePath,Context context,DownloadListener listener){
        this.listener=listener;
        this.filePath=filePath;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(String... urls) {
        InputStream input = null;
        FileOutputStream output = null;
        try{
            URL url = new URL(urls[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream());
            outputFile=new File(filePath);

            // Output stream
            output = new FileOutputStream(outputFile);
            outputFile.getAbsolutePath();
            output.getFD();

            byte data[] = new byte[1024];
            int count;
            long total = 0;

            // total is a long, so total * 100 cannot overflow; 512000 of 1024000 bytes gives 50.
            // An unknown length of -1 yields negative values, and a length of 0 throws, failing the
            // download.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress
                publishProgress("" + (int) ((total * 100) / fileLength));
                //writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e){
            // the listener gets no file for a failed download
            outputFile = null;
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(input);
        }
        return null;

    }

    @Override
    public void onProgressUpdate(String[] values) {
    }

    @Override
    public void onPostExecute(String result) {
        // outputFile is null when the download failed.
        if(listener!=null)
            listener.complete(outputFile);
    }

    public interface DownloadListener{
        void complete(File file);
    }
}
