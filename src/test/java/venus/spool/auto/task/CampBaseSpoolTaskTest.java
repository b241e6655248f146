/*
 * Runs CampBaseSpoolTask against the shared SpoolTestSupport fixture. It then checks, for post P1,
 * the spool file's lines, the saved properties file and the SPOOL_CONF and FILTERED_CNT master
 * values.
 */
package venus.spool.auto.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static venus.spool.SpoolTestSupport.*;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import venus.spool.common.basic.SpoolInfo;
import venus.spool.common.basic.SpoolInfoManager;

public class CampBaseSpoolTaskTest
{
    @Test
    public void spoolsRecipientsWithTotalLineAndStoresInfoPathByPostId() throws Exception
    {
        reset();

        CampBaseSpoolTask task = new CampBaseSpoolTask();
        task.setTaskProperty(task());
        task.run();

        SpoolInfo info = SpoolInfoManager.getSpoolInfo("P1");
        List<String> files = info.getSpoolFilesInfo();

        assertEquals(1, files.size());
        // Only token-1 and token-3 are spooled, followed by a final line "2" holding the record
        // count; the one recipient dropped matches FILTERED_CNT of 1.
        assertEquals(Arrays.asList("CAMP|P1|TMS_SEND_LIST|0|Y|20261231000000|token-1|kim|Kim|||Kim|10",
                "CAMP|P1|TMS_SEND_LIST|0|Y|20261231000000|token-3|park|Park|||Park|30", "2"), lines(files.get(0)));

        Properties saved = load(info.getSpoolInfoPath());
        assertEquals("NAME|POINT", saved.getProperty("MAPPING_HEADER"));
        // MAPPING_HEADER is saved with the spool info, while DEFAULT_MAPPING is absent.
        assertNull(saved.getProperty("DEFAULT_MAPPING"));

        assertEquals(info.getSpoolInfoPath(), mst("P1", "SPOOL_CONF"));
        assertEquals("1", mst("P1", "FILTERED_CNT"));
        // Only the post that ran gets a SPOOL_CONF value, so P2 has none.
        assertNull(mst("P2", "SPOOL_CONF"));
    }
}
