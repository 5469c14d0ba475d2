// Stand-in for the Bukkit API: a YAML file's values, found by dot-separated paths of text keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    final Object root;

    /** Reads the file; a missing file holds no values. */
    public FileConfiguration(File file) throws IOException {
        if (!file.exists()) {
            root = null;
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            root = new Yaml().load(in);
        }
    }

    Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            Object next = null;
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (key.equals(String.valueOf(entry.getKey()))) {
                        next = entry.getValue();
                    }
                }
            }
            value = next;
        }
        return value;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : String.valueOf(value);
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public List<?> getList(String path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    public FileConfiguration options() {
        return this;
    }

    /** The stand-in keeps no defaults beside the file, so there is nothing to copy. */
    public FileConfiguration copyDefaults(boolean value) {
        return this;
    }
}
