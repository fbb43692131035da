// Stand-in for InstallAnywhere: the Windows registry, kept in the plain text file named by the
// system property ia.windows.registry. Each key is a line [root\path], e.g.
// [4\SOFTWARE\Example] for HKEY_LOCAL_MACHINE, followed by its string values as name=value lines.
package com.installshield.wizard.platform.win32;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Win32RegistryService {

    private final Path file = Paths.get(System.getProperty("ia.windows.registry", ""));
    private Map<String, Map<String, String>> keys;

    public boolean keyExists(int root, String key) {
        String name = root + "\\" + key;
        return keys().containsKey(name) || keys().keySet().stream().anyMatch(k -> k.startsWith(name + "\\"));
    }

    public void createKey(int root, String parent, String key) {
        keys().putIfAbsent(root + "\\" + parent + "\\" + key, new TreeMap<String, String>());
        save();
    }

    public void setStringValue(int root, String key, String name, boolean expand, String value) {
        keys().computeIfAbsent(root + "\\" + key, k -> new TreeMap<String, String>()).put(name, value);
        save();
    }

    public String getStringValue(int root, String key, String name, boolean expand) {
        Map<String, String> values = keys().get(root + "\\" + key);
        if (values == null || !values.containsKey(name)) {
            throw new IllegalArgumentException("No value " + name + " in " + key);
        }
        return values.get(name);
    }

    /** Removes the key with its values and sub-keys. */
    public void deleteKey(int root, String parent, String key, boolean flag) {
        String name = root + "\\" + parent + "\\" + key;
        keys().keySet().removeIf(k -> k.equals(name) || k.startsWith(name + "\\"));
        save();
    }

    private Map<String, Map<String, String>> keys() {
        if (keys == null) {
            keys = new TreeMap<String, Map<String, String>>();
            try {
                Map<String, String> values = null;
                for (String line : Files.readAllLines(file)) {
                    if (line.startsWith("[") && line.endsWith("]")) {
                        values = new TreeMap<String, String>();
                        keys.put(line.substring(1, line.length() - 1), values);
                    } else if (values != null && line.contains("=")) {
                        values.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                    }
                }
            } catch (IOException e) {
                System.out.println("Empty Windows registry: " + e);
            }
        }
        return keys;
    }

    private void save() {
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, Map<String, String>> key : keys.entrySet()) {
            lines.add("[" + key.getKey() + "]");
            for (Map.Entry<String, String> value : key.getValue().entrySet()) {
                lines.add(value.getKey() + "=" + value.getValue());
            }
        }
        try {
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
