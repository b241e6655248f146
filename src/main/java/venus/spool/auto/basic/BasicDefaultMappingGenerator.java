package venus.spool.auto.basic;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Pairs each name of MAPPING_HEADER with its default value from DEFAULT_MAPPING.
 */
public class BasicDefaultMappingGenerator
{
    /** The task property that holds the default values. */
    protected String MAPPING_KEY = "DEFAULT_MAPPING";

    private final Map<String, String> DEFAULT_MAPPING = new LinkedHashMap<String, String>();

    private final Map<String, Integer> DEFAULT_HASH_MAPPING = new HashMap<String, Integer>();

    public void process(Properties prop)
    {
        String header = prop.getProperty("MAPPING_HEADER");

        if (header == null)
        {
            return;
        }

        String delimit = Pattern.quote(prop.getProperty("SERIAL_DELIM", "|"));
        String[] names = header.split(delimit, -1);
        String[] values = prop.getProperty(MAPPING_KEY, "").split(delimit, -1);

        for (int i = 0; i < names.length; i++)
        {
            DEFAULT_MAPPING.put(names[i], i < values.length ? values[i] : "");
            DEFAULT_HASH_MAPPING.put(names[i], i);
        }
    }

    /** Each name with its default value, in header order. */
    public Map<String, String> getMapOfDefaultMapping()
    {
        return DEFAULT_MAPPING;
    }

    /** Each name with its place in the header. */
    public Map<String, Integer> getMapOfDefaultHashMapping()
    {
        return DEFAULT_HASH_MAPPING;
    }
}
