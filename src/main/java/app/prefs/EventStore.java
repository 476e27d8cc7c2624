/*
 * Persists AppEvent and LogData lists to private app files with Java serialization, each file
 * holding a single array. Loading reads the array and then deletes the file. Saving first loads,
 * and so deletes, what is stored, merges it with the new items and writes the whole array back, so
 * the file keeps everything not yet drained. Failures are swallowed and show up only as a false
 * result or an empty list.
 */
package app.prefs;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.alex.analytics.biz.core.domain.LogData;

import ms.app.AppContext;

public class EventStore {


    /**
     * 将内存中事件保存到文件
     * @return 是否保存成功
     */
    public static boolean saveEvents(List<AppEvent> events, String filename) {
        // Only non-empty input is written; null or empty input returns false and leaves the file
        // untouched.
        boolean saved = false;
        if (events != null && events.size() > 0) {
            // A successful read also deletes the file, so everything loaded here has to be written
            // back by this call.
            List<AppEvent> eventsInSaveFile = loadEvents(filename);
            //保留文件中已有的数据，防止被覆盖
            List<AppEvent> eventList = new ArrayList<AppEvent>();
            // Stored events come first and new ones after, e.g. file [a, b] plus events [c] writes
            // [a, b, c]. A fresh ArrayList is needed because the loaded list comes from
            // Arrays.asList and is fixed-size.
            eventList.addAll(eventsInSaveFile);

            //加入内存中的数据
            eventList.addAll(events);
            ObjectOutputStream stream = null;
            try {
                stream = new ObjectOutputStream(new BufferedOutputStream(AppContext.getContext().openFileOutput(filename,
                        Context.MODE_PRIVATE)));
                AppEvent[] appEvents = new AppEvent[eventList.size()];
                eventList.toArray(appEvents);
                // An array is written rather than the list, and loadEvents casts what it reads
                // back to AppEvent[] to match.
                stream.writeObject(appEvents);
                // Set only after writeObject returns; any failure leaves false, while the file,
                // already deleted by the load, may be left partial: the stored events then go back
                // to the front of the caller's list.
                saved = true;

            } catch (Exception e) {
                // catch all exception to avoid crash
            } finally {
                // Closing also flushes the BufferedOutputStream, which moves the remaining
                // serialized bytes into the file.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        // catch all exception to avoid crash
                    }
                }
            }
            if (!saved) {
                events.addAll(0, eventsInSaveFile);
            }
        }
        return saved;
    }

    /**
     * Unlike saveEvents, the stored logs are appended after the new ones, directly into the
     * caller's list, e.g. new [c] with file [a, b] writes [c, a, b]. The list is not restored when
     * saving fails.
     */
    public static boolean saveLogs(List<LogData> logDatas, String filename) {
        boolean saved = false;
        ObjectOutputStream stream = null;
        try {
            if (logDatas != null && logDatas.size() > 0) {
                List<LogData> logsInSaveFile = loadLogs(filename);
                if (logsInSaveFile != null && logsInSaveFile.size() > 0) {
                    logDatas.addAll(logsInSaveFile);
                }
                stream = new ObjectOutputStream(new BufferedOutputStream(AppContext.getContext().openFileOutput(filename,
                                Context.MODE_PRIVATE)));
                LogData[] logDataArray = new LogData[logDatas.size()];
                logDatas.toArray(logDataArray);
                stream.writeObject(logDataArray);
                saved = true;
            }
        } catch(FileNotFoundException e) {
        } catch(IOException e) {
        } catch(Exception e) {
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch(Exception e) {
                }
            }
        }

        return saved;
    }

    /**
     * 从文件中加载事件数据
     */
    public static List<LogData> loadLogs(String filename) {
        // Starts as an empty list, so a missing file or a failed read returns an empty list.
        List<LogData> logDataList = new ArrayList<LogData>();
        ObjectInputStream stream = null;
        try {
            stream = new ObjectInputStream(AppContext.getContext().openFileInput(filename));
            LogData[] logDataArray = (LogData[]) stream.readObject();
            // Arrays.asList gives a fixed-size list backed by the array that was read: its items
            // can be read but nothing can be added to it.
            logDataList = Arrays.asList(logDataArray);
            // Deleted only after a full read. When opening or reading fails, the file stays for
            // the next attempt.
            AppContext.getContext().deleteFile(filename);
        } catch (FileNotFoundException e) {

        } catch(ClassNotFoundException e) {

        } catch(IOException e) {

        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch(IOException e) {

                }
            }
        }

        return logDataList;
    }

    /**
     * 从文件中加载事件数据
     */
    public static List<AppEvent> loadEvents(String filename) {
        // As in loadLogs, the list is empty unless a stored array is read in full. Here every
        // exception, including a failed cast when the file holds another type, is caught.
        List<AppEvent> storedEventsArray = new ArrayList<AppEvent>();
        ObjectInputStream stream = null;
        try {
            stream = new ObjectInputStream(AppContext.getContext().openFileInput(filename));
            AppEvent[] embeddedStoredEvents = (AppEvent[]) stream.readObject();
            storedEventsArray = Arrays.asList(embeddedStoredEvents);
            // The file is removed once its contents are in memory; saveEvents depends on this when
            // it rewrites the merged list.
            AppContext.getContext().deleteFile(filename);
        } catch (Exception e) {
            // catch all exception to avoid crash
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return storedEventsArray;
    }
}
