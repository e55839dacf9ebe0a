/*
 * Uploads a picture file to a URL over HTTP with Basic credentials on a background thread. On a
 * 200 reply it copies the file over the app's single profile picture file, then on the main thread
 * redraws the target view and broadcasts "uploadComplete" locally; any other reply or an I/O error
 * shows a refusal toast instead. decodeBitmap and showProfilePicture read that file scaled to a
 * view's size, and UploadCompleteReceiver reuses showProfilePicture to refresh the status page.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Uploads the owner's picture; an accepted one becomes the local profile picture. */
final class ProfilePictureUploader {
    private final Context context;

    ProfilePictureUploader(Context context) {
        this.context = context;
    }

    // Samples down while the image still covers the size; 0 (not laid out) means full size
    static Bitmap decodeBitmap(String path, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image's outHeight and outWidth, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The factory stays a power of two, and the decoded image stays at least the requested
        // size on both sides. For a 4000 by 3000 image and a 500 by 400 view, 2 and 4 pass, but at
        // 8 the width of 375 falls below 400, so 4 is used and the image decodes at 1000 by 750.
        while (reqHeight > 0 && reqWidth > 0 && options.outHeight / (options.inSampleSize * 2) >= reqHeight
                && options.outWidth / (options.inSampleSize * 2) >= reqWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // Only the owner's picture (number null) is kept
    static File getProfilePictureFile(Context context, String number) {
        return new File(context.getFilesDir(), "profile.jpg");
    }

    static void showProfilePicture(ImageView view) {
        view.setImageBitmap(decodeBitmap(getProfilePictureFile(view.getContext(), null).getPath(), view.getHeight(), view.getWidth()));
    }

    // Posts the image with HTTP Basic auth off the main thread; a refusal gets a toast
    void upload(final String baseUrl, final ImageView target, final String username, final String password, final String imagePath) {
        // A Handler on the main looper, so the view and the toast are touched only on the UI
        // thread.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                boolean accepted;
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(baseUrl).openConnection();
                    http.setDoOutput(true);
                    // NO_WRAP keeps the encoded user:password on one line, as a header value
                    // needs.
                    http.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
                    // The file is streamed as the request body; with setDoOutput,
                    // HttpURLConnection sends it as a POST.
                    Files.copy(new File(imagePath).toPath(), http.getOutputStream());
                    // getResponseCode completes the request, and only 200 counts as accepted.
                    accepted = http.getResponseCode() == HttpURLConnection.HTTP_OK;
                    if (accepted) {
                        // The local copy is made only after acceptance, so a refused upload leaves
                        // the old picture in place.
                        Files.copy(new File(imagePath).toPath(), getProfilePictureFile(context, null).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    accepted = false;
                }
                // Copied into a final local so the posted Runnable can capture it.
                final boolean done = accepted;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            showProfilePicture(target);
                            // Other screens, such as the status page's UploadCompleteReceiver,
                            // redraw from the new file on this broadcast.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete"));
                        } else {
                            Toast.makeText(context, R.string.upload_refused, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }
}
