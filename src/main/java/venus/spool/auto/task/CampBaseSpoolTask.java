package venus.spool.auto.task;

import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.config.SqlManager;
import pluto.db.eMsStatement;
import pluto.util.Cal;
import pluto.util.StringConvertUtil;

import venus.spool.common.basic.SpoolInfoManager;
import venus.spool.common.task.AbstractDbSpoolTask;

/**
 * Spool task for the "CAMP" send type. Unlike AutoBaseSpoolTask, it appends the recipient total to
 * the last spool line and loads its filter queries from COMMON.
 */
public class CampBaseSpoolTask extends AbstractDbSpoolTask
{
    private static final Logger log = LoggerFactory.getLogger(CampBaseSpoolTask.class);    
    
    public static List QUERY_UPDATE_STATE_START = null;
    public static List QUERY_UPDATE_STATE_END = null;
    public static List QUERY_UPDATE_STATE_INFO = null;
    
    public static String QUERY_SELECT_BASE_SEND_LIST = null;
    public static String QUERY_SELECT_BASE_DIVIDE_SEND_LIST = null;

    public static String QUERY_UPDATE_MKT_N_FILTER = null;
    public static String QUERY_UPDATE_SCHD_FILTERED_TARGET = null;
    
    public static String QUERY_CHECK_STOP_FLAG = null;
    
    protected static String QUERY_UPDATE_SPOOL_CONF = null;
    
    protected String INSTANCE_QUERY_CHECK_STOP_FLAG = null;
    protected List   INSTANCE_QUERY_UPDATE_STATE_INFO = null;
    
    /**
     * Loading any of these queries can fail. On failure the JVM exits with status 1, so a missing
     * query key stops the process when the class loads.
     */
    static
    {
        try
        {
            QUERY_UPDATE_STATE_START = SqlManager.getMultiQuery("COMMON", "QUERY_UPDATE_STATE_START");
            QUERY_UPDATE_STATE_END = SqlManager.getMultiQuery("COMMON", "QUERY_UPDATE_STATE_END");
            QUERY_CHECK_STOP_FLAG = SqlManager.getQuery("COMMON", "QUERY_CHECK_STOP_FLAG");
        
            QUERY_UPDATE_STATE_INFO = SqlManager.getMultiQuery("COMMON", "QUERY_UPDATE_STATE_INFO");

            QUERY_SELECT_BASE_SEND_LIST = SqlManager.getQuery("COMMON", "QUERY_SELECT_BASE_SEND_LIST");
            QUERY_SELECT_BASE_DIVIDE_SEND_LIST = SqlManager.getQuery("COMMON", "QUERY_SELECT_BASE_DIVIDE_SEND_LIST");
            
            QUERY_UPDATE_MKT_N_FILTER = SqlManager.getQuery("COMMON", "QUERY_UPDATE_MKT_N_FILTER");
            QUERY_UPDATE_SCHD_FILTERED_TARGET = SqlManager.getQuery("COMMON", "QUERY_UPDATE_SCHD_FILTERED_TARGET");
            
            QUERY_UPDATE_SPOOL_CONF = SqlManager.getQuery("COMMON", "QUERY_UPDATE_SPOOL_CONF");
        }
        catch(Exception e)
        {
            log.error(e.getMessage());
            
            System.exit(1);
        }
    }
    
    public CampBaseSpoolTask() throws Exception
    {
        super();
    }    
    
    /**
     * Merges into any existing TASK_PROPERTY. POST_ID must be present, or building WORK_FILE_ID
     * throws NullPointerException.
     */
    public void setTaskProperty(Properties prop)
    {
        // 전달받은 Property 를 Task Property 로 설정한다.
        if (TASK_PROPERTY == null)
        {
            TASK_PROPERTY = new Properties();
        }
        
        if (prop != null)
        {
            TASK_PROPERTY.putAll(prop);
        }
        
        // 기본적인 정보를 설정한다.
        POST_ID = TASK_PROPERTY.getProperty("POST_ID");
        CHANNEL_TYPE = TASK_PROPERTY.getProperty("CHANNEL_TYPE");
        LIST_TABLE = TASK_PROPERTY.getProperty("LIST_TABLE");
        
        // 실시간 작업임을 설정한다.
        WORK_FILE_ID = POST_ID.concat("_real_one_").concat(Cal.getSerialDate());
        
        // Spool Queue 에서 이 작업의 ID 는 POST_ID 로 설정된다.
        setTaskID(POST_ID);
        
        // Thread Name 을 설정한다.
        setName(POST_ID + "_" + "CampBaseSpoolTask");
        
        // SPOOL 생성시에 DB 에서 대상자를 추출하기 위한 QUERY 를 설정한다.
        SELECT_TARGET_LIST_QUERY = QUERY_SELECT_BASE_SEND_LIST;
        
        // SPOOL 생성시에 DB 에서 대상자를 추출하기 위한 분할 QUERY 를 설정한다.
        SELECT_DIVIDE_TARGET_LIST_QUERY = QUERY_SELECT_BASE_DIVIDE_SEND_LIST;
        
        UPDATE_MKT_N_FILTER = QUERY_UPDATE_MKT_N_FILTER; 
        UPDATE_SCHD_FILTERED_TARGET = QUERY_UPDATE_SCHD_FILTERED_TARGET;
        
        // SPOOL 생성이 끝난 후 대상자 테이블을 Update 하기 위한 QUERY 를 설정한다 ( 주로 SEND_FLAG 를 SPLTING -> SPLTED 로 수정한다.)
        UPDATE_TARGET_LIST_QUERY = null;
        
        // Enigne 에서 MST 의 상태를 변경하는 QUERY 중 추가로 더 실행해야 할 QUERY 를 설정한다 ( 주로 건수정보를 수정하는 Query 이다 )
        INSTANCE_QUERY_UPDATE_STATE_INFO = QUERY_UPDATE_STATE_INFO;
        
        // SPOOL 의 마지막줄에 대상자 수를 append 해야 하는 경우에는 그 변수를 설정해야 한다.
        APPEND_TOTAL_SPOOL = true;
        
        // Task 가 작업을 멈추게 하기 위해  MST 를 조회하는 SQL 을 설정한다.
        INSTANCE_QUERY_CHECK_STOP_FLAG = QUERY_CHECK_STOP_FLAG;
        
        // SPOOL_ANALYZER 를 위한 정보를 설정한다.
        SPOOL_ANALYZER.setSendType("CAMP");
        SPOOL_ANALYZER.setNextSpoolGenerate("Y");
        // Without QUE_CLOSE_DATE, the limit is one day ahead, as Cal.getAddDayDate(1) returns it.
        SPOOL_ANALYZER.setLimitDate(TASK_PROPERTY.getProperty("QUE_CLOSE_DATE", Cal.getAddDayDate(1)));
        SPOOL_ANALYZER.setPostID(POST_ID);
        SPOOL_ANALYZER.setListTable(LIST_TABLE);
        SPOOL_ANALYZER.setStep(0);
    }
    
    @Override
    protected void addSpool(Properties prop) throws Exception
    {
        // The analyzer is shared across rows. Only token, ID, name and mapping are set here, with
        // the mapping taken from TOTAL_SPOOL_LINE.
        SPOOL_ANALYZER.setTokenID(prop.getProperty("TMS_M_TOKEN"));
        SPOOL_ANALYZER.setMemberID(prop.getProperty("TMS_M_ID"));
        SPOOL_ANALYZER.setMemberName(prop.getProperty("TMS_M_NAME"));
        SPOOL_ANALYZER.setMapping(prop.getProperty("TOTAL_SPOOL_LINE"));
        
        this.appendSpooler(SPOOL_ANALYZER.composeSingleRcptSend());
    }
    
    @Override
    protected void execute_Startup() throws Exception
    {
    }

    /**
     * Stores the spool info path in the DB. Errors are logged and not rethrown, so a failed update
     * does not fail the task.
     */
    @Override
    protected void execute_Finish(boolean success) throws Exception
    {
        eMsStatement stmt = null;
        
        try
        {
            stmt = EMS_CONNECTION.createStatement();
            
            Properties prop = new Properties();
            
            // The same QUERY_UPDATE_SPOOL_CONF key as AutoBaseSpoolTask is used, but only POST_ID,
            // MSG_TYPE and SPOOL_CONF are supplied for its placeholders.
            prop.setProperty("POST_ID", TASK_PROPERTY.getProperty("POST_ID"));
            // Properties rejects null values. A missing MSG_TYPE raises NullPointerException,
            // which is caught and logged, and the update is skipped.
            prop.setProperty("MSG_TYPE", TASK_PROPERTY.getProperty("MSG_TYPE"));
            
            // This relies on makeSpoolInfo having registered a SpoolInfo under POST_ID.
            prop.setProperty("SPOOL_CONF", SpoolInfoManager.getSpoolInfo(TASK_PROPERTY.getProperty("POST_ID")).getSpoolInfoPath());
            
            
            TMP_STRING_BUFFER.setLength(0);
            
            
            StringConvertUtil.ConvertString(TMP_STRING_BUFFER, QUERY_UPDATE_SPOOL_CONF, prop, "${", "}", true, false);
            
            stmt.executeUpdate(TMP_STRING_BUFFER.toString());
            
        }
        catch(Exception e)
        {
            log.error(getName(), e);
        }
        finally
        {
            EMS_CONNECTION.recycleStatement(stmt);
        }
    }
}
