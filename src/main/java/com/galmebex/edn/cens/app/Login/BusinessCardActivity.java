/*
 * Shows a business card image full screen with pinch-zoom support. The image comes from one of two
 * intent extras: a local path is loaded straight into the PhotoView, while a URL is downloaded on
 * a background AsyncTask and set when it finishes. The PhotoViewAttacher is attached right after,
 * in every case. In the URL case that happens before the bitmap arrives.
 */
package com.galmebex.edn.cens.app.Login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galmebex.edn.cens.app.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BusinessCardActivity extends Activity{

    private PhotoView photoView;
    private Uri imageUri;
    private PhotoViewAttacher photoViewAttacher;

    /**
     * Both strings are intent extra keys, not file names or addresses.
     */
    private final String imagePathKey = "business_card_image.jpg";
    private final String imageUrlKey = "business_card_image_url";
    private String imagePath;
    private String imageUrl;


    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card);

        photoView = (PhotoView) findViewById(R.id.login_advanced_register_business_card_image_modify);

        imagePath = getIntent().getStringExtra(imagePathKey);
        imageUrl = getIntent().getStringExtra(imageUrlKey);

        // The local path wins when both extras are present. With neither extra, the view stays
        // empty, but the zoom attacher is still created.
        if (imagePath != null){
            imageUri = Uri.parse(imagePath);
            photoView.setImageURI(imageUri);
        } else if (imageUrl != null){
            // The download runs on a worker thread and the bitmap is set on the main thread. The
            // anonymous task keeps a reference to this activity until it completes, which is what
            // the StaticFieldLeak suppression covers.
            new AsyncTask<Void, Void, Bitmap>(){

                @Override
                protected Bitmap doInBackground(Void... params) {
                    return loadBitmap(params);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    showBitmap(bitmap);
                }

                protected Bitmap loadBitmap(Void...params){
                    return downloadBitmap(imageUrl);
                }

                // This receives null when the download or decode failed, so the view can be
                // cleared instead of filled.
                protected void showBitmap(Bitmap bitmap){
                    photoView.setImageBitmap(bitmap);
                    super.onPostExecute(bitmap);
                }

            }.execute();
        }

        // This runs before an async download completes. update() makes the attacher re-read the
        // drawable the view currently holds.
        photoViewAttacher = new PhotoViewAttacher(photoView);
        photoViewAttacher.update();
    }

    /**
     * Opens a plain HTTP(S) connection and decodes the response stream into a Bitmap. It returns
     * null on any IOException. BitmapFactory also returns null for data it cannot decode.
     */
    private static Bitmap downloadBitmap(String url) {
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            return BitmapFactory.decodeStream(urlConnection.getInputStream());
        } catch (IOException e){
            e.printStackTrace();
            return null;
        }
    }
}
