// Stand-in for AndroidVideoCache's HttpProxyCacheServer: a small caching proxy on 127.0.0.1. A url that is fully
// cached is given as its file:// form; any other url as http://127.0.0.1:<port>/<encoded url>, which, when
// requested, fetches the origin once (HttpURLConnection, default proxy selection), streams it to every client
// asking for it while writing <name>.download in the cache folder, and renames that to <name> when complete.
// Registered CacheListeners hear the percent on the main thread; at 100 % the file they get is the .download one.
package com.melsaro.sdk.thirdParty.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike AndroidVideoCache's server, this stub sets no limit on the cache size and evicts no
 * files, and it starts a new thread for each client instead of handing clients to a fixed thread
 * pool.
 */
public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final ServerSocket serverSocket;
    // Downloads running now, by url.
    private final Map<String, Fetch> fetches = new HashMap<>();
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Can't start the video cache proxy", e);
        }
        startThread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = serverSocket.accept();
                        startThread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The proxy url is given without first checking that the proxy answers; the library pings its
     * server and returns the original url when the ping fails.
     */
    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return Uri.fromFile(cacheFile(url)).toString();
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    /**
     * The stub checks neither argument for null, whereas the library throws on a null listener or
     * url.
     */
    public void registerCacheListener(CacheListener cacheListener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(url, list);
            }
            list.add(cacheListener);
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list != null) {
                list.remove(cacheListener);
            }
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        synchronized (listeners) {
            for (List<CacheListener> list : listeners.values()) {
                list.remove(cacheListener);
            }
        }
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, UrlHelper.generateName(url));
    }

    private void notifyListeners(final File file, final String url, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<CacheListener> list;
                synchronized (listeners) {
                    list = listeners.get(url);
                }
                if (list != null) {
                    for (CacheListener cacheListener : list) {
                        cacheListener.onCacheAvailable(file, url, percent);
                    }
                }
            }
        });
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            // The stub skips every header, Range included, so a seek gets the whole file from byte
            // 0 with 200 OK; the library answers a range request with 206 Partial Content from the
            // requested offset.
            String requestLine = readLine(in);
            //noinspection StatementWithEmptyBody
            while (!readLine(in).isEmpty()) {
                // headers are not needed: the whole resource is always sent
            }
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            File file = cacheFile(url);
            Fetch fetch;
            synchronized (fetches) {
                fetch = fetches.get(url);
                if (fetch == null && !file.exists()) {
                    fetch = new Fetch(url, file);
                    fetches.put(url, fetch);
                    startThread(fetch);
                }
            }
            OutputStream out = socket.getOutputStream();
            if (fetch == null) {
                writeHeader(out, file.length(), URLConnection.guessContentTypeFromName(file.getName()));
                copy(new FileInputStream(file), out);
            } else {
                fetch.streamTo(out);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void writeHeader(OutputStream out, long length, String contentType) throws IOException {
        StringBuilder header = new StringBuilder("HTTP/1.1 200 OK\r\n");
        if (contentType != null) {
            header.append("Content-Type: ").append(contentType).append("\r\n");
        }
        if (length >= 0) {
            header.append("Content-Length: ").append(length).append("\r\n");
        }
        out.write(header.append("Connection: close\r\n\r\n").toString().getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    private static void startThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "video-cache-proxy");
        thread.setDaemon(true);
        thread.start();
    }

    // One origin download; its clients read the .download file as it grows.
    private final class Fetch implements Runnable {
        final String url;
        final File file;
        final File partFile;
        long length = -1;
        String contentType;
        long written = 0;
        boolean connected = false;
        boolean done = false;
        boolean failed = false;

        Fetch(String url, File file) {
            this.url = url;
            this.file = file;
            this.partFile = new File(file.getPath() + ".download");
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(partFile);
                synchronized (this) {
                    length = connection.getContentLength();
                    contentType = connection.getContentType();
                    connected = true;
                    notifyAll();
                }
                byte[] buffer = new byte[8192];
                int read;
                int percent = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    synchronized (this) {
                        written += read;
                        notifyAll();
                    }
                    if (length > 0 && written * 100 / length != percent && written < length) {
                        percent = (int) (written * 100 / length);
                        notifyListeners(partFile, url, percent);
                    }
                }
                out.close();
                in.close();
                synchronized (this) {
                    if (!partFile.renameTo(file)) {
                        throw new IOException("Can't rename " + partFile);
                    }
                    done = true;
                    notifyAll();
                }
                notifyListeners(partFile, url, 100);
            } catch (IOException e) {
                e.printStackTrace();
                synchronized (this) {
                    failed = true;
                    notifyAll();
                }
                partFile.delete();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                synchronized (fetches) {
                    fetches.remove(url);
                }
            }
        }

        void streamTo(OutputStream out) throws IOException {
            InputStream in;
            try {
                synchronized (this) {
                    while (!connected && !failed) {
                        wait();
                    }
                    if (!connected) {
                        out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                        return;
                    }
                    in = new FileInputStream(done ? file : partFile);
                }
                writeHeader(out, length, contentType);
                byte[] buffer = new byte[8192];
                long sent = 0;
                try {
                    while (true) {
                        long available;
                        synchronized (this) {
                            while (sent == written && !done && !failed) {
                                wait();
                            }
                            available = written - sent;
                        }
                        if (available == 0) {
                            break;
                        }
                        int read = in.read(buffer, 0, (int) Math.min(buffer.length, available));
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        sent += read;
                    }
                } finally {
                    in.close();
                }
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private File cacheRoot;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot != null ? cacheRoot : new File(context.getCacheDir(), "video-cache"));
        }
    }
}
