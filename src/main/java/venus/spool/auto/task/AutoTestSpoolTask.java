/*
 * Builds a test spool by copying an existing file instead of querying the database.
 * setTaskProperty derives the IDs from POST_ID and reads the source path from TARGET_LIST_FILE.
 * makeSpoolFile then copies that file line by line into a dated spool file. makeSpoolInfo stores a
 * SpoolInfo built with the test mapping generator. addSpool and release_Resource do no work.
 */
package venus.spool.auto.task;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pluto.config.eMsSystem;
import pluto.io.FileElement;
import pluto.lang.eMsLocale;
import pluto.util.Cal;

import venus.spool.auto.basic.TestDefaultMappingGenerator;
import venus.spool.common.basic.SpoolInfo;
import venus.spool.common.basic.SpoolInfoManager;
import venus.spool.common.task.SpoolControlTask;

public class AutoTestSpoolTask extends SpoolControlTask
{
    private static final Logger log = LoggerFactory.getLogger(AutoTestSpoolTask.class);    
    
    /** SPOOL 로 변환할 대상 파일 */
    protected String targetfile = null;
    
    // constructor
    public AutoTestSpoolTask() throws Exception
    {
        super();
    }
    
    /**
     * A null prop keeps the current properties. POST_ID must be set, or concat throws a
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
        CHANNEL_TYPE = TASK_PROPERTY.getProperty("CHANNEL_TYPE");
        
        // 테스트 작업용 작업 파일 ID 를 설정한다.
        WORK_FILE_ID = POST_ID.concat("_test_one_").concat(Cal.getSerialDate());

        // Spool Queue 에서 이 작업의 ID 는 POST_ID 로 설정된다.
        setTaskID(POST_ID);
        
        // Thread Name 을 설정한다.
        setName(POST_ID + "_" + "AutoTestSpoolTask");
     
        // If TARGET_LIST_FILE is absent, targetfile stays null and opening it in makeSpoolFile
        // throws.
        targetfile = TASK_PROPERTY.getProperty("TARGET_LIST_FILE");
    }         

    /**
     * 해당 메시지의 SPOOL 을 생성한다.
     * 대상 파일을 줄 단위로 읽어 SPOOL 파일에 기록한다.
     *
     */
    @Override
    public void makeSpoolFile() throws Exception
    {
        String this_day = Cal.getDayDate();
        
        // The spool path is SPOOL_WORKING_DIRECTORY/<day>/<WORK_FILE_ID>.spool, so each day's
        // files share one subdirectory.
        String __SPOOL_FILE_NAME__ = FileElement.CheckSubDirectory(SPOOL_WORKING_DIRECTORY, this_day) + "/" + WORK_FILE_ID + ".spool";
        
        BufferedReader br = null;
        
        try
        {
            // Spool File 을 생성한다.
            openSpooler(__SPOOL_FILE_NAME__);
            
            // Lines are decoded with eMsLocale.FILE_SYSTEM_IN_CHAR_SET, so the source file must
            // use that character set.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(targetfile),eMsLocale.FILE_SYSTEM_IN_CHAR_SET));
            
            while(br.ready())
            {
                // Each source line goes into the spool unchanged, with no per-recipient
                // composition.
                appendSpooler(br.readLine());
            }
        }
        catch(Exception e)
        {
            log.error(getName(), e );

            // The error is rethrown after logging so the caller sees the failure. The finally
            // block still closes and cleans up.
            throw e;
        }
        finally
        {
            // The spooler is closed before any deletion. When LIST_APPEND_FLAG is false, the spool
            // file is removed, even after an error.
            closeSpooler();
            
            if (LIST_APPEND_FLAG == false)
            {
                deleteSpooler();
            }
            
            if (br != null)
            {
                br.close();
            }
        }
    }
    
    /**
     * Copies the raw bytes without any charset conversion. For example, a 2500-byte file is copied
     * in reads of 1024, 1024 and 452 bytes.
     */
    public void makeSpoolFile_TEST() throws Exception
    {
        String this_day = Cal.getDayDate();
        
        String __SPOOL_FILE_NAME__ = FileElement.CheckSubDirectory(SPOOL_WORKING_DIRECTORY, this_day) + "/" + WORK_FILE_ID + ".spool";
        
        InputStream in = null;
        OutputStream out = null;
        try
        {
            // Spool File 을 생성한다.
            openSpooler(__SPOOL_FILE_NAME__);
            
            out = new FileOutputStream(__SPOOL_FILE_NAME__);
            
            in = new FileInputStream(targetfile);
            
            byte[] buf = new byte[1024];
            
            int len;
            
            // read returns -1 at end of file, which ends the loop.
            while((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);                
            }
        }
        catch(Exception e)
        {
            log.error(this.getName(), e.toString());
            
            throw e;
        }
        finally
        {
            // The streams are closed before the spooler. Unlike makeSpoolFile, this method never
            // deletes the file.
            if (in != null)
            {
                in.close();
            }
            
            if (out != null)
            {
                out.close();
            }
            
            closeSpooler();
        }       
    }
    
    @Override
    public void release_Resource()
    {
        return;
    }    
    
    @Override
    public void addSpool(Properties prop)
    {
        // 만일 메시지 단위로 SPOOL 생성이 가능한 경우에는 이곳에서 처리해야 할 것이다.
    }    

    /**
     * Only logs the error under the thread name, with no cleanup.
     */
    public void execute_initiateError(Throwable thw)
    {
        log.error(getName(), thw);
    }
    
    @Override
    protected void makeSpoolInfo() throws Exception
    {
        // Built like the automatic task's spool info, except that TestDefaultMappingGenerator
        // supplies the default mappings.
        mailSpoolInfo = new SpoolInfo();
        mailSpoolInfo.setID(TASK_PROPERTY.getProperty("POST_ID"));
        mailSpoolInfo.setSendState(TASK_PROPERTY.getProperty("SEND_STATE"));
        
        // Mapping Header를 구성한다.
        mailSpoolInfo.setMappingHeader(this.getMappingHeader());
        
        // Spool Delimit 를 설정한다.
        mailSpoolInfo.setSpoolDelimit(eMsSystem.getProperty("spool.delimit", "|"));
        mailSpoolInfo.setSerialDelimit(TASK_PROPERTY.getProperty("SERIAL_DELIM", "|"));
        
        // Spool File List 정보를 저장한다.
        mailSpoolInfo.setSpoolFilesInfo(SPOOL_FILE_LIST);
        
        // Default Mapping 정보를 생성한다.
        TestDefaultMappingGenerator __DEFAULT_MAPPING_GENERATOR__ = new TestDefaultMappingGenerator();

        __DEFAULT_MAPPING_GENERATOR__.process(TASK_PROPERTY);
        
        mailSpoolInfo.setDefaultMapping(__DEFAULT_MAPPING_GENERATOR__.getMapOfDefaultMapping());
        // The finished info is then handed to SpoolInfoManager.putSpoolInfo with false, rather
        // than registSpoolInfo.
        mailSpoolInfo.setDefaultHashMapping(__DEFAULT_MAPPING_GENERATOR__.getMapOfDefaultHashMapping());

        // Spool Manager 에 등록한다.
        SpoolInfoManager.putSpoolInfo(mailSpoolInfo, false);
    }    
}
