/*
 * run opens the download file, asks openConnection for a request from the resume position, hands a
 * usable response to transfer, and turns every outcome, success or exception, into one status.
 * That status is stored in threadInfo and reported once to info. threadInfo is shared with info's
 * progress reporting, and its downloadedBytes grows as bytes are written, so a later run resumes
 * after them. The connection and file are released in the finally block before the status is sent.
 */
package app.download2;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import app.download2.ThreadInfoCodec.ThreadInfo;

/**
 * Downloads one thread's byte range into the download's file: a GET from where the range was left
 * (with a Range header when the server takes ranges or part of it is already on disk), written at
 * its place in the file. Each buffer is reported through onThreadProgress, the end through
 * sendStatusChange: 200 done, 193 paused (control 1), 490 deleted, 194 to retry (5xx or a network
 * error; 503's Retry-After is kept in ms), 195 no network, or an error code.
 */
public class DownloadWorker implements Runnable {

    public Context context;
    public NetworkMonitor networkMonitor;
    public DownloadInfo info;
    public ThreadInfo threadInfo;

    public DownloadWorker(Context context, NetworkMonitor networkMonitor, DownloadInfo info, ThreadInfo threadInfo) {
        this.context = context;
        this.networkMonitor = networkMonitor;
        this.info = info;
        this.threadInfo = threadInfo;
    }

    public static boolean isErrorCode(int code) {
        return DownloadUtils.isFailedStatus(code);
    }

    @Override
    public void run() {
        // Resume point: a range starting at 1000 with 500 bytes already written asks from 1500.
        long position = threadInfo.startPos + threadInfo.downloadedBytes;
        HttpURLConnection conn = null;
        RandomAccessFile file = null;
        int status;
        String error = null;
        try {
            try {
                file = new RandomAccessFile(info.filePath, "rw");
            } catch (IOException e) {
                // Opening the file failed: 492 when StorageUtil finds a usable download folder,
                // else 199.
                throw new DownloadException(StorageUtil.isStorageAvailable(context) ? 492 : 199, e);
            }
            conn = openConnection(position);
            int code = conn.getResponseCode();
            // Recorded before the code is judged, so it is kept even when the response becomes an
            // error.
            threadInfo.responseCode = code;
            // 206 means the Range was honoured; a 200 is accepted only from byte 0, where the
            // whole body lines up with the start of the file.
            if (code == HttpURLConnection.HTTP_PARTIAL || (code == HttpURLConnection.HTTP_OK && position == 0)) {
                status = transfer(conn.getInputStream(), file, position);
            } else if (code == HttpURLConnection.HTTP_OK) {
                // A full body answering a request from a later position would be written at the
                // wrong offset, so the thread fails instead.
                throw new DownloadException(489, "Range request answered with the whole file");
            } else if (code >= 500) {
                if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
                    // Retry-After in seconds becomes ms, so "30" gives 30000; a missing, negative
                    // or non-numeric value (such as a date) gives 0.
                    threadInfo.retryAfter = Math.max(0, conn.getHeaderFieldInt("Retry-After", 0)) * 1000L;
                }
                throw new DownloadException(194, code + " " + conn.getResponseMessage());
            } else {
                // Any other code, such as 3xx or 4xx, is turned into a status by fromResponse.
                throw DownloadException.fromResponse(code, conn.getResponseMessage());
            }
        } catch (DownloadException e) {
            status = e.getCode();
            error = e.getMessage();
        } catch (IOException e) {
            NetworkInfo network = networkMonitor.getNetworkInfo(info.uid);
            // Network errors are retried (194) only while the network is still connected;
            // otherwise 195 waits for one.
            status = network != null && network.isConnected() ? 194 : 195;
            error = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException ignored) {
            }
        }
        // Reported after cleanup, so the file is closed by the time others see the status.
        threadInfo.status = status;
        info.sendStatusChange(threadInfo, error);
    }

    public HttpURLConnection openConnection(long position) throws IOException {
        // Nothing is sent yet; run's getResponseCode makes the request.
        HttpURLConnection conn = (HttpURLConnection) new URL(info.uri).openConnection();
        conn.setConnectTimeout(DownloadConfig.getConnectTimeout(context));
        conn.setReadTimeout(DownloadConfig.getReadTimeout(context));
        for (Pair<String, String> header : info.getHeaders()) {
            // Headers with an empty name or value are skipped.
            if (!TextUtils.isEmpty(header.first) && !TextUtils.isEmpty(header.second)) {
                conn.addRequestProperty(header.first, header.second);
            }
        }
        if (info.userAgent != null) {
            // Set after the extra headers, so it replaces any User-Agent they carried.
            conn.setRequestProperty("User-Agent", info.userAgent);
        }
        // Asking for an unencoded body keeps the received bytes equal to the file's bytes, so
        // range offsets match.
        conn.setRequestProperty("Accept-Encoding", "identity");
        // Position 1500 with endPos 2999 gives "bytes=1500-2999"; with endPos 0 it gives
        // "bytes=1500-". From byte 0 without range support no header is sent and a 200 is
        // expected.
        if (position > 0 || (info.supportRange && threadInfo.endPos > 0)) {
            conn.setRequestProperty("Range", "bytes=" + position + "-" + (threadInfo.endPos > 0 ? threadInfo.endPos : ""));
        }
        return conn;
    }

    /** Copies the body into the file from position; stops early with 193 or 490. */
    public int transfer(InputStream in, RandomAccessFile file, long position) throws IOException {
        try {
            file.seek(position);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                file.write(buffer, 0, read);
                // Counted after each write, so progress and any resume position include only bytes
                // on disk.
                threadInfo.downloadedBytes += read;
                info.onThreadProgress(threadInfo);
                // Checked after every buffer, so a pause or delete stops within 8192 bytes and
                // keeps what was written.
                if (info.control == 1) {
                    return 193;
                }
                if (info.deleted) {
                    return 490;
                }
            }
            return 200;
        } finally {
            // Closes the body on every return and on exceptions.
            in.close();
        }
    }
}
