package venus.spool.common.task;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.config.eMsSystem;
import pluto.lang.eMsLocale;

import venus.spool.common.basic.SpoolInfo;

/**
 * A task that makes the spool files and the SpoolInfo of one send, in its own thread.
 */
public abstract class SpoolControlTask extends Thread
{
    private static final Logger log = LoggerFactory.getLogger(SpoolControlTask.class);

    protected Properties TASK_PROPERTY = null;

    protected String TASK_ID = null;
    protected String POST_ID = null;
    protected String CHANNEL_TYPE = null;
    protected String WORK_FILE_ID = null;

    protected String SPOOL_WORKING_DIRECTORY = eMsSystem.getProperty("spool.dir", "spool");

    protected SpoolInfo mailSpoolInfo = null;

    /** The spool files made, each once a line went into it. */
    protected List<String> SPOOL_FILE_LIST = new ArrayList<String>();

    /** True once a line went into the spool file that is open. */
    protected boolean LIST_APPEND_FLAG = false;

    private String SPOOL_FILE_NAME = null;
    private Writer SPOOLER = null;

    public abstract void setTaskProperty(Properties prop);

    protected abstract void makeSpoolFile() throws Exception;

    protected abstract void makeSpoolInfo() throws Exception;

    protected abstract void addSpool(Properties prop) throws Exception;

    protected abstract void release_Resource();

    protected void execute_Startup() throws Exception
    {
    }

    protected void execute_Finish(boolean success) throws Exception
    {
    }

    protected void execute_initiateError(Throwable thw)
    {
        log.error(getName(), thw);
    }

    public void setTaskID(String id)
    {
        TASK_ID = id;
    }

    protected String getMappingHeader()
    {
        return TASK_PROPERTY.getProperty("MAPPING_HEADER");
    }

    /**
     * Makes the spool and its info. Finish and release run whatever step failed, and no error
     * escapes.
     */
    @Override
    public void run()
    {
        boolean success = false;

        try
        {
            execute_Startup();
            makeSpoolFile();
            makeSpoolInfo();
            success = true;
        }
        catch(Throwable thw)
        {
            execute_initiateError(thw);
        }

        try
        {
            execute_Finish(success);
        }
        catch(Throwable thw)
        {
            execute_initiateError(thw);
        }
        finally
        {
            release_Resource();
        }
    }

    protected void openSpooler(String path) throws Exception
    {
        SPOOL_FILE_NAME = path;
        LIST_APPEND_FLAG = false;
        SPOOLER = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), eMsLocale.FILE_SYSTEM_IN_CHAR_SET));
    }

    protected void appendSpooler(String line) throws Exception
    {
        SPOOLER.write(line);
        SPOOLER.write("\n");
        LIST_APPEND_FLAG = true;
    }

    /**
     * Closes the spool file, and lists it in SPOOL_FILE_LIST when a line went into it.
     */
    protected void closeSpooler() throws Exception
    {
        if (SPOOLER == null)
        {
            return;
        }

        SPOOLER.close();
        SPOOLER = null;

        if (LIST_APPEND_FLAG)
        {
            SPOOL_FILE_LIST.add(SPOOL_FILE_NAME);
        }
    }

    protected void deleteSpooler()
    {
        if (SPOOL_FILE_NAME != null)
        {
            new File(SPOOL_FILE_NAME).delete();
        }
    }
}
