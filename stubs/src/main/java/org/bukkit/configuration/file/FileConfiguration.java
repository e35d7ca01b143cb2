// Stand-in for the Bukkit API, not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML file's keys; a missing key or a value of another type gives the caller's default. */
public class FileConfiguration {

    private Map<String, Object> values = Map.of();

    public FileConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> loaded = new Yaml().load(reader);
            if (loaded != null) values = loaded;
        } catch (IOException e) {
            // A missing file leaves every key at its default.
        }
    }

    private <T> T get(String path, Class<T> type, T def) {
        Object value = values.get(path);
        return type.isInstance(value) ? type.cast(value) : def;
    }

    public long getLong(String path, long def) { return get(path, Number.class, def).longValue(); }

    public int getInt(String path, int def) { return get(path, Number.class, def).intValue(); }

    public String getString(String path, String def) { return get(path, String.class, def); }

    public boolean getBoolean(String path, boolean def) { return get(path, Boolean.class, def); }
}
