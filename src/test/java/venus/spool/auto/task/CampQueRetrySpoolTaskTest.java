/*
 * Runs CampQueRetrySpoolTask on the shared fixture and checks that only the failed recipient is
 * re-spooled for post P1, into a file named as an error retry.
 */
package venus.spool.auto.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static venus.spool.SpoolTestSupport.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import venus.spool.common.basic.SpoolInfo;
import venus.spool.common.basic.SpoolInfoManager;

public class CampQueRetrySpoolTaskTest
{
    @Test
    public void spoolsOnlyFailedRecipientsAsStepOne() throws Exception
    {
        reset();

        CampQueRetrySpoolTask task = new CampQueRetrySpoolTask();
        task.setTaskProperty(task());
        task.run();

        SpoolInfo info = SpoolInfoManager.getSpoolInfo("P1");
        List<String> files = info.getSpoolFilesInfo();

        assertEquals(1, files.size());
        assertTrue(files.get(0).contains("P1_real_error_"));
        // Unlike the base spool, the record is typed AUTO with step 1 and flag N, and no trailing
        // count line follows.
        assertEquals(Arrays.asList("AUTO|P1|TMS_SEND_LIST|1|N|20261231000000|token-3|park|Park|||Park|30"), lines(files.get(0)));

        // The retry's info path is recorded in the master table just as for a first run.
        assertEquals(info.getSpoolInfoPath(), mst("P1", "SPOOL_CONF"));
        // No filter runs for a retry.
        assertEquals("0", mst("P1", "FILTERED_CNT"));
    }
}
