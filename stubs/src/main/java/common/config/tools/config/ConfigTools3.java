package common.config.tools.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the real config library, which no registry serves. A key is read from the JVM system
 * properties first, then from {@code config.properties} at the classpath root; an unset key gives null.
 */
public final class ConfigTools3 {
    private static final Properties FILE = load();

    private ConfigTools3() {
    }

    private static Properties load() {
        Properties props = new Properties();
        try (InputStream in = ConfigTools3.class.getClassLoader().getResourceAsStream("config.properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("config.properties cannot be read", e);
        }
        return props;
    }

    public static String getString(String key) {
        String value = System.getProperty(key);
        return value != null ? value : FILE.getProperty(key);
    }

    public static Integer getInt(String key) {
        String value = getString(key);
        return value == null || value.trim().isEmpty() ? null : Integer.valueOf(value.trim());
    }

    public static int getInt(String key, int defaultValue) {
        Integer value = getInt(key);
        return value == null ? defaultValue : value;
    }

    public static Boolean getBoolean(String key) {
        String value = getString(key);
        return value == null || value.trim().isEmpty() ? null : Boolean.valueOf(value.trim());
    }
}
