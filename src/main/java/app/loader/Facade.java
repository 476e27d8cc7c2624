package app.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import ms.core.ConfigStore;

/**
 * The cloud attributes and files the game reads: attribute values are the remote config's values
 * (ms.core.ConfigStore), files are the app's private files of that name.
 */
public class Facade {

    public static String getValue(String name, String defaultValue) {
        return ConfigStore.get(name, defaultValue);
    }

    /** Null when there is no such file. */
    public static InputStream openStream(Context context, String fileName) throws IOException {
        File file = context.getFileStreamPath(fileName);
        if (!file.isFile()) {
            return null;
        }
        return new FileInputStream(file);
    }
}
