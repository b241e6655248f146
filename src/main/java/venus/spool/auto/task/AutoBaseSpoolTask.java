/*
 * Sets up a database-driven automatic spool task. A static block loads the SQL text once per class
 * load and exits the JVM if any lookup throws. setTaskProperty must run first: it merges the
 * incoming properties, derives every ID from POST_ID, and points the inherited query fields and
 * SPOOL_ANALYZER at the loaded SQL. addSpool turns one properties set into one spool line.
 * makeSpoolInfo registers a SpoolInfo under POST_ID, and execute_Finish later looks that entry up
 * to write its path back to the database.
 */
package venus.spool.auto.task;

import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.config.SqlManager;
import pluto.config.eMsSystem;
import pluto.db.eMsStatement;
import pluto.util.Cal;
import pluto.util.StringConvertUtil;

import venus.spool.auto.basic.BasicDefaultMappingGenerator;
import venus.spool.common.basic.SpoolInfo;
import venus.spool.common.basic.SpoolInfoManager;
import venus.spool.common.task.AbstractDbSpoolTask;

public class AutoBaseSpoolTask extends AbstractDbSpoolTask
{
    private static final Logger log = LoggerFactory.getLogger(AutoBaseSpoolTask.class);    
    
    /**
     * Per-instance copies of the stop-flag query and the state-info query list, filled in
     * setTaskProperty from the static values.
     */
    protected String INSTANCE_QUERY_CHECK_STOP_FLAG = null;
    protected List   INSTANCE_QUERY_UPDATE_STATE_INFO = null;
    
    public static List QUERY_UPDATE_STATE_START = null;
    public static List QUERY_UPDATE_STATE_END = null;
    public static List QUERY_UPDATE_STATE_INFO = null;
    
    public static String QUERY_SELECT_BASE_SEND_LIST = null;
    public static String QUERY_SELECT_BASE_DIVIDE_SEND_LIST = null;
    
    public static String QUERY_CHECK_STOP_FLAG = null;
    
    protected static String QUERY_UPDATE_SPOOL_CONF = null;
    
    protected static String QUERY_UPDATE_MKT_N_FILTER = null;
    protected static String QUERY_UPDATE_SCHD_FILTERED_TARGET = null;
    
    /**
     * Every query is fetched here rather than per task, so each instance reuses the same SQL
     * strings.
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
            
            QUERY_UPDATE_SPOOL_CONF = SqlManager.getQuery("COMMON", "QUERY_UPDATE_SPOOL_CONF");
            
            // These two filter queries come from the REALTIME_MKT_FILTER group, not COMMON.
            QUERY_UPDATE_MKT_N_FILTER = SqlManager.getQuery("REALTIME_MKT_FILTER", "QUERY_UPDATE_MKT_N_FILTER");
            QUERY_UPDATE_SCHD_FILTERED_TARGET = SqlManager.getQuery("REALTIME_MKT_FILTER", "QUERY_UPDATE_SCHD_FILTERED_TARGET");
        }
        catch(Exception e)
        {
            log.error(e.getMessage());
            
            // A failed lookup stops the whole process, so a key missing from the SQL configuration
            // is found at class load and not mid-send.
            System.exit(1);
        }
    }
    
    public AutoBaseSpoolTask() throws Exception
    {
        super();
    }    
    
    /**
     * A null prop keeps the current TASK_PROPERTY unchanged. Duplicate keys in prop overwrite
     * existing values. POST_ID must be present, because concat on a null POST_ID throws a
     * NullPointerException.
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
        // LIST_TABLE is read once here and also handed to SPOOL_ANALYZER further down.
        CHANNEL_TYPE = TASK_PROPERTY.getProperty("CHANNEL_TYPE");
        LIST_TABLE = TASK_PROPERTY.getProperty("LIST_TABLE");
        
        // 실시간 작업임을 설정한다.
        WORK_FILE_ID = POST_ID.concat("_real_one_").concat(Cal.getSerialDate());
        
        // Spool Queue 에서 이 작업의 ID 는 POST_ID 로 설정된다.
        setTaskID(POST_ID);
        
        // Thread Name 을 설정한다.
        setName(POST_ID + "_" + "AutoBaseSpoolTask");
        
        // SPOOL 생성시에 DB 에서 대상자를 추출하기 위한 QUERY 를 설정한다.
        SELECT_TARGET_LIST_QUERY = QUERY_SELECT_BASE_SEND_LIST;
        
        // SPOOL 생성시에 DB 에서 대상자를 추출하기 위한 분할 QUERY 를 설정한다.
        SELECT_DIVIDE_TARGET_LIST_QUERY = QUERY_SELECT_BASE_DIVIDE_SEND_LIST;
        
        // SPOOL 생성이 끝난 후 대상자 테이블을 Update 하기 위한 QUERY 를 설정한다 ( 주로 SEND_FLAG 를 SPLTING -> SPLTED 로 수정한다.)
        UPDATE_TARGET_LIST_QUERY = null;
        
        // Engine 에서 MST 의 상태를 변경하는 QUERY 중 추가로 더 실행해야 할 QUERY 를 설정한다 ( 주로 건수정보를 수정하는 Query 이다 )
        INSTANCE_QUERY_UPDATE_STATE_INFO = QUERY_UPDATE_STATE_INFO;
        
        // SPOOL 의 마지막줄에 대상자 수를 append 할지 여부를 설정한다.
        APPEND_TOTAL_SPOOL = false;
        // Task 가 작업을 멈추게 하기 위해  MST 를 조회하는 SQL 을 설정한다.
        INSTANCE_QUERY_CHECK_STOP_FLAG = QUERY_CHECK_STOP_FLAG;
        
        // These are copied into the inherited filter-query fields so that the base class can run
        // the realtime filter updates.
        UPDATE_MKT_N_FILTER = QUERY_UPDATE_MKT_N_FILTER;
        UPDATE_SCHD_FILTERED_TARGET = QUERY_UPDATE_SCHD_FILTERED_TARGET;
        
        // SPOOL_ANALYZER 를 위한 정보를 설정한다.
        SPOOL_ANALYZER.setSendType("AUTO");
        SPOOL_ANALYZER.setNextSpoolGenerate("Y");
        // If QUE_CLOSE_DATE is absent, the limit date defaults to Cal.getAddDayDate(1), one day
        // ahead.
        SPOOL_ANALYZER.setLimitDate(TASK_PROPERTY.getProperty("QUE_CLOSE_DATE", Cal.getAddDayDate(1)));
        SPOOL_ANALYZER.setPostID(POST_ID);
        SPOOL_ANALYZER.setListTable(LIST_TABLE);
        SPOOL_ANALYZER.setStep(0);
    }
    
    @Override
    protected void addSpool(Properties prop) throws Exception
    {
        // Keys missing from prop reach the analyzer as null values.
        SPOOL_ANALYZER.setTokenID(prop.getProperty("TMS_M_TOKEN"));
        SPOOL_ANALYZER.setMemberID(prop.getProperty("TMS_M_ID"));
        SPOOL_ANALYZER.setMemberName(prop.getProperty("TMS_M_NAME"));
        SPOOL_ANALYZER.setSecureFlag(prop.getProperty("SECURE_FLAG"));
        SPOOL_ANALYZER.setAdditionalValue(prop.getProperty("ADDITIONAL_INFO"));
        SPOOL_ANALYZER.setMapping(prop.getProperty("MAPPING"));
        
        // composeSingleRcptSend builds one recipient line from the values set above, and that line
        // is appended to the open spool file.
        this.appendSpooler(SPOOL_ANALYZER.composeSingleRcptSend());
    }
    
    @Override
    protected void makeSpoolInfo() throws Exception
    {
        // ID, send state and delimiters come from TASK_PROPERTY. Both delimiters default to "|"
        // when not configured.
        mailSpoolInfo = new SpoolInfo();
        mailSpoolInfo.setID(TASK_PROPERTY.getProperty("POST_ID"));
        mailSpoolInfo.setSendState(TASK_PROPERTY.getProperty("SEND_STATE"));
        mailSpoolInfo.setMappingHeader(this.getMappingHeader());
        mailSpoolInfo.setSpoolDelimit(eMsSystem.getProperty("spool.delimit", "|"));
        mailSpoolInfo.setSerialDelimit(TASK_PROPERTY.getProperty("SERIAL_DELIM", "|"));
        mailSpoolInfo.setSpoolFilesInfo(SPOOL_FILE_LIST);
        
        // The generator reads TASK_PROPERTY, and its two result maps are copied into the spool
        // info.
        BasicDefaultMappingGenerator __DEFAULT_MAPPING_GENERATOR__ = new BasicDefaultMappingGenerator();
        
        __DEFAULT_MAPPING_GENERATOR__.process(TASK_PROPERTY);
        
        mailSpoolInfo.setDefaultMapping(__DEFAULT_MAPPING_GENERATOR__.getMapOfDefaultMapping());
        mailSpoolInfo.setDefaultHashMapping(__DEFAULT_MAPPING_GENERATOR__.getMapOfDefaultHashMapping());

        // execute_Finish finds this entry by POST_ID, so registration has to happen before the
        // finish step.
        SpoolInfoManager.registSpoolInfo(mailSpoolInfo);
    }
    
    @Override
    protected void execute_Startup() throws Exception
    {
        return;
    }

    @Override
    protected void execute_Finish(boolean success) throws Exception
    {
        // The success flag is ignored. Any failure is logged and not rethrown, so the finish step
        // never fails the task.
        eMsStatement stmt = null;
        
        try
        {
            stmt = EMS_CONNECTION.createStatement();
            
            Properties prop = new Properties();
            
            // Properties.setProperty throws on a null value, so a missing WORKDAY, SEQNO or
            // CHANNEL_TYPE ends up in the catch block below.
            prop.setProperty("WORKDAY", TASK_PROPERTY.getProperty("WORKDAY"));
            prop.setProperty("SEQNO", TASK_PROPERTY.getProperty("SEQNO"));
            prop.setProperty("CHANNEL_TYPE", TASK_PROPERTY.getProperty("CHANNEL_TYPE"));
            prop.setProperty("SPOOL_CONF", SpoolInfoManager.getSpoolInfo(TASK_PROPERTY.getProperty("POST_ID")).getSpoolInfoPath());
            
            
            // TMP_STRING_BUFFER is shared, so it is cleared before the query text is built into
            // it.
            TMP_STRING_BUFFER.setLength(0);
            
            
            // Placeholders written as ${NAME} in QUERY_UPDATE_SPOOL_CONF are filled from prop. For
            // example, ${SEQNO} takes the task's SEQNO value.
            StringConvertUtil.ConvertString(TMP_STRING_BUFFER, QUERY_UPDATE_SPOOL_CONF, prop, "${", "}", true, false);
            
            stmt.executeUpdate(TMP_STRING_BUFFER.toString());            
        }
        catch(Exception e)
        {
            log.error(getName(), e);
        }
        finally
        {
            // Runs on both success and failure. stmt is still null here if createStatement threw.
            EMS_CONNECTION.recycleStatement(stmt);
        }
    }
}
