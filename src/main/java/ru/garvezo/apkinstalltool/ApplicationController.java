/*
 * Downloads an APK for one package name into app storage on a background thread and, when
 * auto-install is on, passes the finished file to the system installer through a view intent.
 * startDownload checks the storage permission first; getApkFile then picks the target path,
 * download streams the HTTP body into it, and install builds a content or file URI depending on
 * the Android version. isInstalled and getVersionCode only ask Package about the same packageName.
 * autoInstall is volatile because the worker thread reads it after startDownload has returned, so
 * a change made in the meantime still takes effect.
 */
package ru.garvezo.apkinstalltool;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

import ru.garvezo.http.HttpRequest;
import ru.garvezo.utils.Log;
import ru.garvezo.utils.Package;

/**
 * Installs and checks one app: downloads its APK and hands it to the system installer.
 */
public class ApplicationController {
    private static final String TAG = "ApplicationController";
    /**
     * Request code of the storage permission request; the activity passes the result back to
     * startDownload.
     */
    private static final int REQUEST_CODE_PERMISSION = 0;
    /**
     * Suffix of the FileProvider authority (package name + suffix) declared in the manifest.
     */
    private static final String PROVIDER_SUFFIX = ".apkinstalltool";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final Context context;
    private final String packageName;
    /**
     * Read by the download thread only after the file is written, so setting it while a download
     * runs decides whether that download is installed.
     */
    private volatile boolean autoInstall;

    public ApplicationController(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public boolean isInstalled() {
        return Package.isInstalled(context, packageName);
    }

    /**
     * The installed version code, 0 when the app is not installed.
     */
    public int getVersionCode() {
        return Package.getVersionCode(context, packageName);
    }

    /**
     * Whether a finished download goes to the system installer.
     */
    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    /**
     * Downloads the APK in the background. Without the storage permission it asks for it (request
     * code 0) and returns; call again once it is granted.
     */
    public void startDownload(final Activity activity, final String url) {
        // Runtime permissions exist only from API 23 (M); below that the manifest grant is enough,
        // so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
            return;
        }
        // The path is worked out on the calling thread before the worker starts, and the same File
        // is then used for both writing and installing.
        final File file = getApkFile(activity);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The && short-circuits, so autoInstall is read only after a successful download;
                // a failed download is never installed.
                if (download(activity, url, file) && autoInstall) {
                    // Starting the installer activity is posted back to the UI thread of the
                    // activity that started the download.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            install(activity, file);
                        }
                    });
                }
            }
        }, TAG);
        // A daemon thread does not keep the process alive, so a download still running when the
        // process ends is cut off.
        thread.setDaemon(true);
        thread.start();
    }

    private File getApkFile(Context context) {
        // Prefers the app-specific external Downloads directory; getExternalFilesDir returns null
        // when external storage is unavailable, and the Downloads folder under internal files is
        // used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        // The result of mkdirs is ignored; if the directory is missing, opening the output stream
        // throws, and download catches that and returns false.
        dir.mkdirs();
        // The name depends only on the package, so each new download for the same package
        // overwrites the previous file.
        return new File(dir, packageName + ".apk");
    }

    private boolean download(Context context, String url, File file) {
        Response response = new HttpRequest(context).requestResponce(url);
        // A null response is treated as no connection: it is logged and reported as failure.
        if (response == null) {
            Log.e(TAG, "no connection: " + url);
            return false;
        }
        try {
            // Only 2xx codes pass; on any other code, such as 404, the output stream is never
            // opened, so an existing file stays untouched.
            if (!response.isSuccessful()) {
                Log.e(TAG, "response code:" + response.code() + " " + url);
                return false;
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks and writes only the count actually read each time, so the
                // last, shorter chunk is not padded.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closing in finally releases the file even when a read throws; the input side is
                // released by response.close below.
                out.close();
            }
            Log.d(TAG, "downloaded " + url + " to " + file);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + e.getMessage());
            return false;
        } finally {
            // Runs on every path after a non-null response, early returns included, so the
            // connection is always released.
            response.close();
        }
    }

    private void install(Context context, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + PROVIDER_SUFFIX, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // The read grant lets the installer open the content URI, and NEW_TASK allows the start
        // from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no app handles the APK type, the failure is only logged and the caller is not
            // told.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no installer for " + file);
        }
    }
}
