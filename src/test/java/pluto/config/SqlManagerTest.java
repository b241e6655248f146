/*
 * Checks that a lookup of an absent key fails with a message naming both group and key, and that
 * every statement in sql.properties compiles against the schema SpoolTestSupport.reset builds.
 */
package pluto.config;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.Properties;

import org.junit.Test;

import venus.spool.SpoolTestSupport;

public class SqlManagerTest
{
    @Test
    public void missingKeyThrowsNamingGroupAndKey()
    {
        try
        {
            SqlManager.getQuery("COMMON", "NO_SUCH_QUERY");
            // Reached only when no exception was thrown, so a missing key that returned quietly
            // fails the test.
            fail();
        }
        catch(Exception e)
        {
            assertTrue(e.getMessage().contains("COMMON"));
            assertTrue(e.getMessage().contains("NO_SUCH_QUERY"));
        }
    }

    @Test
    public void everyQueryIsValidOnTheSchema() throws Exception
    {
        SpoolTestSupport.reset();

        Properties queries = new Properties();
        queries.load(SqlManager.class.getResourceAsStream("/sql.properties"));

        try (Connection conn = SpoolTestSupport.connect())
        {
            for (String name : queries.stringPropertyNames())
            {
                // Keys take the form GROUP.KEY; only the first two dot-separated parts are used.
                String[] key = name.split("\\.");

                for (String query : SqlManager.getMultiQuery(key[0], key[1]))
                {
                    // Preparing without executing checks syntax and table names; ${LIST_TABLE} is
                    // filled by hand because at run time it comes from the task properties.
                    conn.prepareStatement(query.replace("${LIST_TABLE}", "TMS_SEND_LIST")).close();
                }
            }
        }
    }
}
