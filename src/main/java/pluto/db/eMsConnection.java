package pluto.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import pluto.config.eMsSystem;

/**
 * A JDBC connection to the database that db.url, db.user and db.password name.
 */
public class eMsConnection
{
    private final Connection CONNECTION;

    public eMsConnection() throws SQLException
    {
        CONNECTION = DriverManager.getConnection(eMsSystem.getProperty("db.url", null), eMsSystem.getProperty("db.user", null), eMsSystem.getProperty("db.password", null));
    }

    public eMsStatement createStatement() throws SQLException
    {
        return new eMsStatement(CONNECTION.createStatement());
    }

    /**
     * Closes a statement from createStatement. A null statement is passed over.
     */
    public void recycleStatement(eMsStatement stmt) throws SQLException
    {
        if (stmt != null)
        {
            stmt.close();
        }
    }

    public PreparedStatement prepareStatement(String query) throws SQLException
    {
        return CONNECTION.prepareStatement(query);
    }

    public void close() throws SQLException
    {
        CONNECTION.close();
    }
}
