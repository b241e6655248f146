/*
 * Wraps a JDBC Statement so that code outside pluto.db can run updates, while closing stays
 * package-private, reached through eMsConnection.recycleStatement.
 */
package pluto.db;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A statement of an eMsConnection.
 */
public class eMsStatement
{
    private final Statement STATEMENT;

    eMsStatement(Statement stmt)
    {
        STATEMENT = stmt;
    }

    public int executeUpdate(String query) throws SQLException
    {
        return STATEMENT.executeUpdate(query);
    }

    void close() throws SQLException
    {
        STATEMENT.close();
    }
}
