// Stand-in for the Paper API: a configuration loaded from and saved to a YAML file through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {
    private final Options options = new Options();

    public YamlConfiguration() {
        super(new LinkedHashMap<>());
    }

    /** An absent or unreadable file gives an empty configuration, as on Paper. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) {
            return config;
        }
        try {
            String text = Files.readString(file.toPath());
            List<String> header = new ArrayList<>();
            for (String line : text.lines().toList()) {
                if (!line.startsWith("#")) {
                    break;
                }
                header.add(line.replaceFirst("^# ?", ""));
            }
            config.options.setHeader(header);
            // A document whose top level is not a map is silently ignored here; Paper reports it
            // as an invalid configuration.
            if (new Yaml().load(text) instanceof Map<?, ?> data) {
                config.map.putAll(stringKeys(data));
            }
        } catch (IOException | YAMLException ex) {
            // Errors go to standard error here; Paper logs them through the server logger at
            // severe level.
            System.err.println("Cannot load " + file + ": " + ex.getMessage());
        }
        return config;
    }

    private static Map<String, Object> stringKeys(Map<?, ?> data) {
        Map<String, Object> out = new LinkedHashMap<>();
        data.forEach((key, value) -> out.put(String.valueOf(key),
                value instanceof Map<?, ?> section ? stringKeys(section) : value));
        return out;
    }

    public void save(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : options.header) {
            text.append("# ").append(line).append('\n');
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        if (!map.isEmpty()) {
            text.append(new Yaml(dumper).dump(map));
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    public Options options() {
        return options;
    }

    public static class Options {
        private List<String> header = List.of();

        public Options setHeader(List<String> header) {
            this.header = List.copyOf(header);
            return this;
        }
    }
}
