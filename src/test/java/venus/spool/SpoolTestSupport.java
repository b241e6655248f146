/*
 * Builds the fixtures shared by the task tests: a connection made from the same db settings the
 * code uses, a schema reset holding one send's recipients, the matching task properties, and
 * readers for MST columns, spool files and saved info files. Tests call reset first so each starts
 * from the same rows; the spool directory is not cleared, so spools also lists files from earlier
 * runs that day.
 */
package venus.spool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import pluto.config.eMsSystem;
import pluto.util.Cal;

/**
 * The test database (H2 in memory, db.url from the pom) and a send P1 in it.
 */
public class SpoolTestSupport
{
    public static Connection connect() throws Exception
    {
        // Uses the same three settings as eMsConnection, so tests see the database the tasks write
        // to.
        return DriverManager.getConnection(eMsSystem.getProperty("db.url", null), eMsSystem.getProperty("db.user", null), eMsSystem.getProperty("db.password", null));
    }

    /**
     * A fresh schema with the MST rows of P1 and P2, and three recipients of P1: kim, lee who
     * refused marketing, and park whose earlier send failed.
     */
    public static void reset() throws Exception
    {
        try (Connection conn = connect(); Statement stmt = conn.createStatement())
        {
            // Dropping every object before running the schema script lets reset run before each
            // test without duplicate-table errors.
            stmt.execute("DROP ALL OBJECTS");
            stmt.execute("RUNSCRIPT FROM 'conf/schema.sql'");
            // P2 gets no recipients; tests check that its MST row stays untouched.
            stmt.execute("INSERT INTO TMS_SEND_MST (POST_ID, MSG_TYPE, WORKDAY, SEQNO, CHANNEL_TYPE) VALUES "
                    + "('P1', 'CAMP', '20261217', '1', 'PUSH'), ('P2', 'CAMP', '20261217', '2', 'PUSH')");
            // MKT_YN 'N' on the second recipient marks the refusal that the marketing filter
            // drops, while SEND_FLAG 'E' on the third does not exclude it, since the expected
            // spool keeps it; its NULL SECURE_FLAG and ADDITIONAL_INFO become empty spool fields.
            stmt.execute("INSERT INTO TMS_SEND_LIST (POST_ID, LIST_SEQ, TMS_M_TOKEN, TMS_M_ID, TMS_M_NAME, SECURE_FLAG, "
                    + "ADDITIONAL_INFO, MAPPING, TOTAL_SPOOL_LINE, MKT_YN, SEND_FLAG) VALUES "
                    + "('P1', 1, 'token-1', 'kim', 'Kim', 'Y', 'vip', 'Kim|10', 'Kim|10', 'Y', 'R'), "
                    + "('P1', 2, 'token-2', 'lee', 'Lee', 'Y', NULL, 'Lee|20', 'Lee|20', 'N', 'R'), "
                    + "('P1', 3, 'token-3', 'park', 'Park', NULL, NULL, 'Park|30', 'Park|30', 'Y', 'E')");
        }
    }

    /** The task properties of send P1. */
    public static Properties task()
    {
        Properties prop = new Properties();

        prop.setProperty("POST_ID", "P1");
        prop.setProperty("MSG_TYPE", "CAMP");
        prop.setProperty("CHANNEL_TYPE", "PUSH");
        prop.setProperty("LIST_TABLE", "TMS_SEND_LIST");
        prop.setProperty("WORKDAY", "20261217");
        prop.setProperty("SEQNO", "1");
        prop.setProperty("SEND_STATE", "READY");
        // Split on the default serial delimiter |, these two pair NAME with customer and POINT
        // with 0.
        prop.setProperty("MAPPING_HEADER", "NAME|POINT");
        prop.setProperty("DEFAULT_MAPPING", "customer|0");
        // Shows up as the limit field of each expected spool line.
        prop.setProperty("QUE_CLOSE_DATE", "20261231000000");

        return prop;
    }

    /** One column of the MST row of postId. */
    public static String mst(String postId, String column) throws Exception
    {
        try (Connection conn = connect();
                PreparedStatement stmt = conn.prepareStatement("SELECT " + column + " FROM TMS_SEND_MST WHERE POST_ID = ?"))
        {
            stmt.setString(1, postId);

            ResultSet rs = stmt.executeQuery();

            // Expects the row to exist; for an unknown postId next returns false and getString
            // throws.
            rs.next();
            return rs.getString(1);
        }
    }

    /** Today's spool files whose names start with prefix. */
    public static File[] spools(String prefix)
    {
        File dir = new File(eMsSystem.getProperty("spool.dir", null), Cal.getDayDate());

        // listFiles returns null when today's directory has not been made yet.
        return dir.listFiles((parent, name) -> name.startsWith(prefix));
    }

    public static List<String> lines(String path) throws Exception
    {
        return Files.readAllLines(Paths.get(path));
    }

    public static Properties load(String path) throws Exception
    {
        Properties prop = new Properties();

        prop.load(Files.newInputStream(Paths.get(path)));

        return prop;
    }
}
