package venus.spool.auto.task;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.config.SqlManager;
import pluto.util.Cal;

/**
 * Retry variant of AutoBaseSpoolTask. It reselects targets with QUERY_SELECT_QUE_RETRY_LIST and
 * marks spools as step 1 with no next spool.
 */
public class CampQueRetrySpoolTask extends AutoBaseSpoolTask
{
    private static final Logger log = LoggerFactory.getLogger(CampQueRetrySpoolTask.class);
    
    protected static String QUERY_SELECT_QUE_RETRY_LIST = null;
    
    /**
     * Unlike the base classes, a load failure here is only logged. QUERY_SELECT_QUE_RETRY_LIST
     * then stays null.
     */
    static
    {
        try
        {
            QUERY_SELECT_QUE_RETRY_LIST = SqlManager.getQuery("COMMON", "QUERY_SELECT_QUE_RETRY_LIST");
        }
        catch(Exception e)
        {
            log.error(e.getMessage());
        }
    }    

    // constructor
    public CampQueRetrySpoolTask() throws Exception
    {
        super();
    }
    
    @Override
    public void setTaskProperty(Properties prop)
    {
        // 마케팅 QUE Retry Task 를 위한 Task Property 를 세팅한다.
        // 기본적인 정보를 설정한다.
        TASK_PROPERTY = prop;
        // TASK_PROPERTY is replaced by prop, not merged, and the base version is not called. A
        // null prop throws NullPointerException, and the stop-flag, divide and filter queries keep
        // their previous values.
        POST_ID = TASK_PROPERTY.getProperty("POST_ID");
        CHANNEL_TYPE = TASK_PROPERTY.getProperty("CHANNEL_TYPE");
        LIST_TABLE = TASK_PROPERTY.getProperty("LIST_TABLE");
        
        // 마케팅 QUE Retry Task 를 위한 작업 파일 ID 를 설정한다.
        WORK_FILE_ID = POST_ID.concat("_real_error_").concat(Cal.getSerialDate());
        
        // Spool Queue 에서 이 작업의 ID 는 POST_ID 로 설정된다.
        setTaskID(POST_ID);
        
        // Thread Name 을 설정한다.
        setName(POST_ID + "_" + "AutoErrorSendTask");
     
        // 대상자 추출을 위한 QUERY 를 설정한다.
        SELECT_TARGET_LIST_QUERY = QUERY_SELECT_QUE_RETRY_LIST;
        
        // 대상자 추출 후에 대상자 테이블에 변경할 값을 설정하기 위한 QUERY 를 설정한다. ( 현재는 설정하지 않음 )
        UPDATE_TARGET_LIST_QUERY = null;
        
        // 마케팅 MST 테이블을 조작하기 위한 QUERY를 설정한다.
        INSTANCE_QUERY_UPDATE_STATE_INFO = QUERY_UPDATE_STATE_INFO;
        
        // SPOOL_ANALYZER 를 위한 정보를 설정한다.
        SPOOL_ANALYZER.setSendType("AUTO");
        // Retries never request a next spool and use step 1, while the base task uses "Y" and 0.
        SPOOL_ANALYZER.setNextSpoolGenerate("N");
        SPOOL_ANALYZER.setLimitDate(TASK_PROPERTY.getProperty("QUE_CLOSE_DATE", Cal.getAddDayDate(1)));
        SPOOL_ANALYZER.setPostID(POST_ID);
        SPOOL_ANALYZER.setListTable(LIST_TABLE);
        SPOOL_ANALYZER.setStep(1);
    }
}
