// Stand-in for Glide 4's RequestBuilder<Drawable>: into(ImageView) turns the model (http(s) url
// through HttpURLConnection, file url or path, Drawable, Bitmap) into a Drawable on a small pool,
// then on the main thread calls the listener and, unless it returned true, sets the ImageView
// through DrawableImageTarget. A failure calls onLoadFailed.
package com.melsaro.sdk.thirdParty.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melsaro.sdk.DrawableImageTarget;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.glide.request.RequestListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "glide-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final Object model;
    private RequestListener<Drawable> requestListener;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder listener(RequestListener<Drawable> requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    public void into(ImageView view) {
        final DrawableImageTarget target = new DrawableImageTarget(view);
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            try {
                // Each load fetches and decodes the full image again. Glide would serve repeats
                // from its memory and disk caches and downsample to the ImageView's size.
                Drawable drawable = decode();
                main.post(() -> onReady(drawable, target));
            } catch (Exception e) {
                main.post(() -> onFailed(new GlideException("Failed to load " + model, e), target));
            }
        });
    }

    private Drawable decode() throws IOException {
        if (model instanceof Drawable) {
            return (Drawable) model;
        }
        Bitmap bitmap;
        if (model instanceof Bitmap) {
            bitmap = (Bitmap) model;
        } else if (isRemote()) {
            HttpURLConnection connection = (HttpURLConnection) new URL((String) model).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } else {
            String path = (String) model;
            try (InputStream in = new FileInputStream(path.startsWith("file:") ? Uri.parse(path).getPath() : path)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode an image from " + model);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private boolean isRemote() {
        return model instanceof String && (((String) model).startsWith("http://") || ((String) model).startsWith("https://"));
    }

    private void onReady(Drawable drawable, DrawableImageTarget target) {
        DataSource dataSource = isRemote() ? DataSource.REMOTE : DataSource.LOCAL;
        if (requestListener == null || !requestListener.onResourceReady(drawable, model, target, dataSource, true)) {
            target.onResourceReady(drawable);
        }
    }

    private void onFailed(GlideException e, DrawableImageTarget target) {
        // The listener's return value is ignored and the ImageView is left as it was. Glide would
        // pass the failure on to the target when the listener returns false, which shows any error
        // drawable.
        if (requestListener != null) {
            requestListener.onLoadFailed(e, model, target, true);
        }
    }
}
