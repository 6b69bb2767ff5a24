/*
 * Gives a web page a minimal cloud-storage interface whose directory operations are confined to
 * the app's data directory. Results go back to the page through the SyncListener, which the
 * constructing context must implement. isAvailable always answers false. readFile reports only
 * whether the file exists, as 1 or 0, and never returns its contents.
 */
package app.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.sync.SyncListener;

import java.io.File;

@SuppressWarnings("unused")
public class CloudFileSystemBridge {

    public SyncListener callback;
    public File directory;


    public CloudFileSystemBridge(Context context){
        this.callback = (SyncListener) context;
        this.directory = app.storage.AppStorage.getDataDir(context);
    }

    @JavascriptInterface
    public void log(String message){

    }

    @JavascriptInterface
    public boolean isAvailable(){
        return false;
    }

    @JavascriptInterface
    public String clientId(){
        return "555";
    }

    @JavascriptInterface
    public void mkdir(String path, long callbackId){
        File folder = new File(directory, path);
        // The folder is accepted only if its normalized path still starts with the data directory,
        // so a path such as "../x" that climbs out of it fails with "Not created".
        boolean result = folder.toPath().normalize().startsWith(directory.toPath());

        if (!result || (!folder.exists()) && !folder.mkdirs())
            result = false;

        if (result)
            callback.callCallback("mkdir", callbackId, 0, 1);
        else
            callback.callCallback("mkdir", callbackId, "Not created");
    }

    @JavascriptInterface
    public void readFile(String path, String file, long callbackId){
        File target = new File(new File(directory, path), file);

        if(target.exists())
            callback.callCallback("readFile", callbackId, 0, 1);
        else
            callback.callCallback("readFile", callbackId, 0, 0);
    }
}
