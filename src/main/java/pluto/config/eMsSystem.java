package pluto.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System settings, read from the properties file named by the system property ems.config
 * (default conf/ems.properties). A JVM system property of the same key wins over the file.
 */
public class eMsSystem
{
    private static final Logger log = LoggerFactory.getLogger(eMsSystem.class);

    private static final Properties CONFIG = new Properties();

    static
    {
        String path = System.getProperty("ems.config", "conf/ems.properties");

        try (InputStream in = new FileInputStream(path))
        {
            CONFIG.load(in);
        }
        catch(IOException e)
        {
            // Without the file only the defaults and the system properties are left.
            log.warn("settings file not read: {}", path);
        }
    }

    public static String getProperty(String key, String def)
    {
        return System.getProperty(key, CONFIG.getProperty(key, def));
    }
}
