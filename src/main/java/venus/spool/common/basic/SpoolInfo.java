package venus.spool.common.basic;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * What the sending engine needs to know of one send's spool.
 */
public class SpoolInfo
{
    private final Properties INFO = new Properties();

    private List<String> SPOOL_FILES = null;

    private String SPOOL_INFO_PATH = null;

    public void setID(String value)
    {
        put("ID", value);
    }

    public String getID()
    {
        return INFO.getProperty("ID");
    }

    public void setSendState(String value)
    {
        put("SEND_STATE", value);
    }

    public void setMappingHeader(String value)
    {
        put("MAPPING_HEADER", value);
    }

    public void setSpoolDelimit(String value)
    {
        put("SPOOL_DELIMIT", value);
    }

    public void setSerialDelimit(String value)
    {
        put("SERIAL_DELIMIT", value);
    }

    public void setSpoolFilesInfo(List<String> list)
    {
        SPOOL_FILES = list;
        put("SPOOL_FILES", String.join(",", list));
    }

    public List<String> getSpoolFilesInfo()
    {
        return SPOOL_FILES;
    }

    public void setDefaultMapping(Map<String, String> map)
    {
        put("DEFAULT_MAPPING", map);
    }

    public void setDefaultHashMapping(Map<String, Integer> map)
    {
        put("DEFAULT_HASH_MAPPING", map);
    }

    /** The info file, or null while none was written. */
    public String getSpoolInfoPath()
    {
        return SPOOL_INFO_PATH;
    }

    /**
     * Writes the info as a properties file at path.
     */
    void save(String path) throws Exception
    {
        try (OutputStream out = new FileOutputStream(path))
        {
            INFO.store(out, null);
        }

        SPOOL_INFO_PATH = path;
    }

    // A null value is left out, as Properties refuses it.
    private void put(String key, Object value)
    {
        if (value != null)
        {
            INFO.setProperty(key, value.toString());
        }
    }
}
