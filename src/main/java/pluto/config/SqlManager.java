package pluto.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Queries from the classpath resource sql.properties, each under the key GROUP.KEY.
 */
public class SqlManager
{
    private static final Logger log = LoggerFactory.getLogger(SqlManager.class);

    private static final Properties QUERIES = new Properties();

    static
    {
        try (InputStream in = SqlManager.class.getResourceAsStream("/sql.properties"))
        {
            QUERIES.load(in);
        }
        catch(Exception e)
        {
            // Every getQuery then fails, naming the key it asked for.
            log.error("sql.properties not read", e);
        }
    }

    public static String getQuery(String group, String key) throws Exception
    {
        String query = QUERIES.getProperty(group + "." + key);

        if (query == null)
        {
            throw new Exception("no query " + key + " in group " + group);
        }

        return query;
    }

    /**
     * A multi query holds several statements, separated by ";".
     */
    public static List<String> getMultiQuery(String group, String key) throws Exception
    {
        List<String> list = new ArrayList<String>();

        for (String query : getQuery(group, key).split(";"))
        {
            if (!query.isBlank())
            {
                list.add(query.trim());
            }
        }

        return list;
    }
}
