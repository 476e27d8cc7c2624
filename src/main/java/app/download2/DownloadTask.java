/*
 * Prepares one download before the transfer starts. run sends HEAD requests with the item's
 * headers and follows redirects itself. On a 200 response it reads the headers into the shared
 * DownloadInfo, settles the destination file name and path, and then asks info to schedule its
 * transfer threads. redirectCount and responseCode persist across passes of the loop, and
 * responseCode is reported with any failure; lifecycle events go out through DownloadEvents.
 */
package app.download2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Probes a download URL with HEAD requests, following up to seven redirects, and records size,
 * resumability and target path on the shared DownloadInfo; every failure ends in info.postResult rather
 * than an exception escaping run().
 */
public class DownloadTask extends Thread {

    public DownloadInfo info;
    public int redirectCount;
    public int responseCode;
    public Context context;
    public DownloadListener listener;
    public String contentType;
    public DownloadTask(Context context, DownloadInfo info, DownloadListener listener) {
        this.info=info;
        this.context = context;
        this.listener = listener;
    }

    public final String getUserAgent() {
        String userAgent = this.info.userAgent;
        if(userAgent!=null) {
            return userAgent;
        }
        // A fixed mobile browser string, used only when the item supplies no user agent of its
        // own.
        return "Mozilla/5.0 (Linux; U; Android 4.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    }

    public final void readResponseHeaders(HttpURLConnection conn){
        contentType = HttpUtils.parseMimeType(conn.getContentType());
        this.info.etag = conn.getHeaderField("ETag");
        // A Transfer-Encoding header marks a body without a usable length, so the size becomes -1
        // even if Content-Length is present.
        if (conn.getHeaderField("Transfer-Encoding") == null) {
            this.info.totalBytes = HttpUtils.getLongHeader(conn, "Content-Length", -1L);
        } else {
            this.info.totalBytes = -1L;
        }

        String disposition = conn.getHeaderField("Content-Disposition");
        // The name is derived from the URL, Content-Disposition and MIME type only when no
        // location was set earlier; the download directory is created if it is missing.
        if (TextUtils.isEmpty(this.info.uriLocation)) {
            String raw = FileNameResolver.resolve(this.info.uri, disposition, this.contentType);
            File parent = new File(DownloadDirectory.getPath(context));
            if (!parent.exists()) {
                parent.mkdirs();
            }
            this.info.uriLocation = Uri.withAppendedPath(Uri.fromFile(parent), raw).toString();
        }
        boolean acceptsRanges = "bytes".equals(conn.getHeaderField("Accept-Ranges"));
        if (acceptsRanges) {
            this.info.supportRange = true;
        } else {
            // Without byte ranges a partial file cannot be continued, so progress resets to zero
            // and any existing file is deleted.
            this.info.supportRange = false;
            this.info.currentBytes = 0;
            if (!TextUtils.isEmpty(this.info.filePath)) {
                File destinationFile = new File(this.info.filePath);
                if (destinationFile.exists()) {
                    destinationFile.delete();
                }
            }
        }
        boolean contentLengthUnknown = this.info.totalBytes == -1;
        if (contentLengthUnknown) {
            DownloadEvents.sendNoSize(context,this.info.downloadId,this.info.uri);
        }
    }

    public final void resolveFile(HttpURLConnection conn) {
        readResponseHeaders(conn);
        // A resumable download whose file already exists keeps its earlier location and path,
        // skipping renaming and path resolution.
        if (this.info.supportRange && !TextUtils.isEmpty(this.info.filePath)) {
            File destinationFile = new File(this.info.filePath);
            if (destinationFile.exists()) {

                return;
            }
        }
        // redirectCount is already 1 on the first request, so a value above 1 means a redirect was
        // followed. A changed MIME type at that point, or a name ending in .bin, lets the
        // extension be rewritten from the content type.
        if((redirectCount>1 && !TextUtils.equals(this.info.mimeType, contentType))
                || this.info.uriLocation!=null && this.info.uriLocation.endsWith(".bin")) {
            if (!TextUtils.isEmpty(contentType)) {
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String ext = mimeTypeMap.getExtensionFromMimeType(contentType);
                // An extension that is empty, the literal "null" or "bin" leaves the name
                // unchanged.
                if (ext != null && ext.length() != 0 && !"null".equals(ext) && !"bin".equals(ext)) {
                    // A name with no dot of its own gets the extension appended.
                    int index = this.info.uriLocation.lastIndexOf(".");
                    if (index <= this.info.uriLocation.lastIndexOf("/")) {
                        index = this.info.uriLocation.length();
                    }
                    // For example, ".../file.bin" with content type application/pdf becomes
                    // ".../file.pdf", and ".../file" also becomes ".../file.pdf".
                    this.info.uriLocation = this.info.uriLocation.substring(0, index) + "." + ext; //reset file uri that based on mime-type
                    this.info.mimeType = contentType;
                }
            }
        }
        // PathResolver gives the final file path from the possibly renamed location, the MIME
        // type, hint and size; the listener is passed along.
        this.info.filePath = PathResolver.resolve(context, this.info.uri, this.info.uriLocation, null, null, this.info.mimeType, this.info.hint, this.info.totalBytes, listener);
    }

    public final void readRetryAfter(HttpURLConnection conn){
       info.retryAfter = conn.getHeaderFieldInt("Retry-After", -1);
       // A missing or unparsable header yields -1, so the stored delay is never negative.
       if (info.retryAfter < 0) {
            info.retryAfter = 0;
       }
    }

    public final void applyRequestHeaders(HttpURLConnection con) {
        for (Pair<String, String> entry: this.info.getHeaders()) {
            // Pairs with an empty name or value are not sent.
            if (TextUtils.isEmpty(entry.second) || TextUtils.isEmpty(entry.first)) {
                continue;
            }
            con.addRequestProperty(entry.first, entry.second);
        }
        String ua = con.getRequestProperty("User-Agent");
        // A user agent from the item's headers wins; the default is added only when none was set.
        if (ua == null) {
            ua = getUserAgent();
            con.addRequestProperty("User-Agent", ua);
        }
        // setRequestProperty replaces any Accept-Encoding or Accept header the item supplied.
        con.setRequestProperty("Accept-Encoding", "*");
        con.setRequestProperty("Accept", "*/*");
    }

    @Override
    public void run() {
        try {
            // Spaces are escaped before parsing; other characters are left as they are, and a URL
            // that still fails to parse ends with status 400.
            info.uri = info.uri.replace(" ", "%20");
            URL url = null;
            try {
                url = new URL(info.uri);
            } catch (MalformedURLException e) {
                throw new DownloadException(HttpURLConnection.HTTP_BAD_REQUEST, e);
            }

            while(true) {
                // The counter increments on every pass, including the first, so the eighth pass
                // throws 497 and at most seven HEAD requests are sent.
                if(redirectCount++>=7) {
                    throw new DownloadException(497,"Too many redirects");
                }
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    // Redirects are followed by hand, so each hop is counted and the last target
                    // is recorded in info.redirectUrl.
                    conn.setInstanceFollowRedirects(false);
                    conn.setConnectTimeout(DownloadConfig.getConnectTimeout(this.context));
                    conn.setReadTimeout(DownloadConfig.getReadTimeout(this.context));
                    conn.setRequestMethod("HEAD");
                    applyRequestHeaders(conn);
                    responseCode = conn.getResponseCode();
                    boolean redirect = false;
                    switch(responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            // totalBytes is a long compared with -1, so only a value below -1 skips
                            // the running event.
                            if(this.info.totalBytes>=-1) {
                                DownloadEvents.sendRunning(context,this.info.downloadId);
                            }
                            resolveFile(conn);
                            this.info.scheduleThreads();
                            break;
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                        case HttpURLConnection.HTTP_SEE_OTHER:
                        case 307: //HTTP_TEMP_REDIRECT
                            String location = conn.getHeaderField("Location");
                            // Location is resolved against the current URL, so a relative value
                            // such as "/files/a.zip" keeps the current host.
                            String redirectUrl = new URL(url, location).toString().replace(" ", "%20");
                            url = new URL(redirectUrl);
                            info.redirectUrl = redirectUrl;
                            // Only a permanent move replaces info.uri; temporary redirects keep
                            // the original for later requests.
                            if(responseCode== HttpURLConnection.HTTP_MOVED_PERM){
                                info.uri  = url.toString();
                            }
                            redirect=true;
                            break;
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            throw new DownloadException(HttpURLConnection.HTTP_INTERNAL_ERROR,conn.getResponseMessage());
                        case HttpURLConnection.HTTP_UNAVAILABLE:
                            readRetryAfter(conn);
                            // Retry-After is read into info before the 503 is thrown, so info
                            // holds the delay when the result is posted.
                            throw new DownloadException(HttpURLConnection.HTTP_UNAVAILABLE,conn.getResponseMessage());
                        default:
                            throw DownloadException.fromResponse(responseCode, conn.getResponseMessage());
                     }

                    if(!redirect) {
                        break;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Network and I/O failures become status 495; the finally block still
                    // disconnects this pass's connection.
                    throw new DownloadException(495, e);
                } finally {
                    if (conn != null){
                        conn.disconnect();
                    }
                }
            }

        } catch (DownloadException e) {
            int statusCode = e.getCode();
            // Every failure reaches info.postResult with the status code, the last HTTP response
            // code (0 if none was received) and the message.
            info.postResult(statusCode, this.responseCode, e.getMessage());
        } catch(Throwable t) {
            // Anything else, including runtime errors, is posted as 491.
            info.postResult(491, this.responseCode, t.getMessage());
        }
    }
}
