// Stand-in of the Bukkit server: a plug-in's config, read and written with SnakeYAML. A path such as
// "mining.max-size" reads the file's value, else the default's, else the default that the caller names.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private final Map<String, Object> values;
    private final Map<String, Object> defaults;
    private boolean copyDefaults;

    public YamlConfiguration(File file, URL defaults) {
        try {
            this.values = read(file.exists() ? file.toURI().toURL() : null);
            this.defaults = read(defaults);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** The YAML map at the address; empty when there is no address or the document is empty. */
    private static Map<String, Object> read(URL url) throws IOException {
        if (url == null) {
            return new LinkedHashMap<>();
        }
        try (InputStream in = url.openStream()) {
            Map<String, Object> map = new Yaml().load(in);
            return map != null ? map : new LinkedHashMap<>();
        }
    }

    /**
     * Returns the configuration itself rather than Bukkit's separate options object; copyDefaults
     * here only affects what save writes.
     */
    public YamlConfiguration options() {
        return this;
    }

    public YamlConfiguration copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public List<String> getStringList(String path) {
        // Bukkit keeps only strings and primitive wrapper values, in a new mutable list. Here
        // every item is turned into text and the list returned is unmodifiable.
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    /** Writes the values, and with copyDefaults the defaults that they do not override. */
    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Unlike Bukkit's save, this does not create missing parent folders, and failures come as
        // UncheckedIOException instead of a checked IOException.
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(copyDefaults ? merge(defaults, values) : values, writer);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    private static Object find(Map<String, Object> root, String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(part) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values) {
        Map<String, Object> result = new LinkedHashMap<>(defaults);
        values.forEach((key, value) -> result.put(key, value instanceof Map && result.get(key) instanceof Map
                ? merge((Map<String, Object>) result.get(key), (Map<String, Object>) value) : value));
        return result;
    }
}
