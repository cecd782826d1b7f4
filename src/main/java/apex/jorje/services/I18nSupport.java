package apex.jorje.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Properties;

/**
 * The user-facing messages, read from labels.properties beside this class.
 */
public final class I18nSupport {
    private static final Properties LABELS = load();

    private I18nSupport() {
    }

    /** The label for key with args put in its {0} {1} ... places; an unknown key gives the key and the args. */
    public static String getLabel(String key, Object... args) {
        String pattern = LABELS.getProperty(key);
        if (pattern == null) {
            return args.length == 0 ? key : key + " " + Arrays.toString(args);
        }
        return new MessageFormat(pattern).format(args);
    }

    private static Properties load() {
        Properties labels = new Properties();
        try (InputStream in = I18nSupport.class.getResourceAsStream("labels.properties")) {
            if (in != null) {
                labels.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return labels;
    }
}
