package venus.spool.common.task;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.config.eMsSystem;
import pluto.db.eMsConnection;
import pluto.io.FileElement;
import pluto.util.Cal;
import pluto.util.StringConvertUtil;

import venus.spool.common.basic.SpoolAnalyzer;
import venus.spool.common.basic.SpoolInfo;
import venus.spool.common.basic.SpoolInfoManager;

/**
 * A spool task whose recipients come from the list table in the DB.
 */
public abstract class AbstractDbSpoolTask extends SpoolControlTask
{
    private static final Logger log = LoggerFactory.getLogger(AbstractDbSpoolTask.class);

    protected eMsConnection EMS_CONNECTION = null;

    protected String LIST_TABLE = null;

    /** Selects the recipients, POST_ID bound. */
    protected String SELECT_TARGET_LIST_QUERY = null;
    /** Selects one part of the recipients, POST_ID, DIVIDE_COUNT and the part bound. */
    protected String SELECT_DIVIDE_TARGET_LIST_QUERY = null;
    /** Runs after the spool is made, when set. */
    protected String UPDATE_TARGET_LIST_QUERY = null;
    /** Mark the recipients who refused marketing, then count them in the MST, when set. */
    protected String UPDATE_MKT_N_FILTER = null;
    protected String UPDATE_SCHD_FILTERED_TARGET = null;

    /** Appends the number of recipients as the last line of each spool file. */
    protected boolean APPEND_TOTAL_SPOOL = false;

    protected SpoolAnalyzer SPOOL_ANALYZER = new SpoolAnalyzer();

    protected StringBuffer TMP_STRING_BUFFER = new StringBuffer();

    public AbstractDbSpoolTask() throws Exception
    {
        EMS_CONNECTION = new eMsConnection();
    }

    /**
     * Spools the recipients, in DIVIDE_COUNT files when it is above 1.
     */
    @Override
    protected void makeSpoolFile() throws Exception
    {
        executeUpdate(UPDATE_MKT_N_FILTER);
        executeUpdate(UPDATE_SCHD_FILTERED_TARGET);

        String __SPOOL_FILE_NAME__ = FileElement.CheckSubDirectory(SPOOL_WORKING_DIRECTORY, Cal.getDayDate()) + "/" + WORK_FILE_ID;
        int divide = Integer.parseInt(TASK_PROPERTY.getProperty("DIVIDE_COUNT", "1"));

        if (divide > 1)
        {
            for (int part = 0; part < divide; part++)
            {
                spoolTargetList(__SPOOL_FILE_NAME__ + "_" + part + ".spool", SELECT_DIVIDE_TARGET_LIST_QUERY, POST_ID, divide, part);
            }
        }
        else
        {
            spoolTargetList(__SPOOL_FILE_NAME__ + ".spool", SELECT_TARGET_LIST_QUERY, POST_ID);
        }

        executeUpdate(UPDATE_TARGET_LIST_QUERY);
    }

    /**
     * Hands each row of the query to addSpool, keyed by column label in upper case, with the
     * NULL columns left out. An empty spool file is deleted.
     */
    private void spoolTargetList(String path, String query, Object... params) throws Exception
    {
        int count = 0;

        openSpooler(path);

        try (PreparedStatement stmt = prepare(query, params); ResultSet rs = stmt.executeQuery())
        {
            ResultSetMetaData meta = rs.getMetaData();

            while (rs.next())
            {
                Properties row = new Properties();

                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    String value = rs.getString(i);

                    if (value != null)
                    {
                        row.setProperty(meta.getColumnLabel(i).toUpperCase(), value);
                    }
                }

                addSpool(row);
                count++;
            }

            if (APPEND_TOTAL_SPOOL && LIST_APPEND_FLAG)
            {
                appendSpooler(String.valueOf(count));
            }
        }
        finally
        {
            closeSpooler();

            if (LIST_APPEND_FLAG == false)
            {
                deleteSpooler();
            }
        }
    }

    private void executeUpdate(String query) throws Exception
    {
        if (query != null)
        {
            try (PreparedStatement stmt = prepare(query, POST_ID))
            {
                stmt.executeUpdate();
            }
        }
    }

    // Fills ${KEY} from TASK_PROPERTY, then binds params to the ? in order.
    private PreparedStatement prepare(String query, Object... params) throws Exception
    {
        TMP_STRING_BUFFER.setLength(0);
        StringConvertUtil.ConvertString(TMP_STRING_BUFFER, query, TASK_PROPERTY, "${", "}", true, false);

        PreparedStatement stmt = EMS_CONNECTION.prepareStatement(TMP_STRING_BUFFER.toString());

        for (int i = 0; i < params.length; i++)
        {
            stmt.setObject(i + 1, params[i]);
        }

        return stmt;
    }

    /**
     * Registers the SpoolInfo under POST_ID, with no default mappings.
     */
    @Override
    protected void makeSpoolInfo() throws Exception
    {
        mailSpoolInfo = new SpoolInfo();
        mailSpoolInfo.setID(POST_ID);
        mailSpoolInfo.setSendState(TASK_PROPERTY.getProperty("SEND_STATE"));
        mailSpoolInfo.setMappingHeader(this.getMappingHeader());
        mailSpoolInfo.setSpoolDelimit(eMsSystem.getProperty("spool.delimit", "|"));
        mailSpoolInfo.setSerialDelimit(TASK_PROPERTY.getProperty("SERIAL_DELIM", "|"));
        mailSpoolInfo.setSpoolFilesInfo(SPOOL_FILE_LIST);

        SpoolInfoManager.registSpoolInfo(mailSpoolInfo);
    }

    @Override
    protected void release_Resource()
    {
        try
        {
            EMS_CONNECTION.close();
        }
        catch(Exception e)
        {
            log.error(getName(), e);
        }
    }
}
