/*
 * Runs AutoBaseSpoolTask on the fixture send, first in one file and then split into parts, and
 * checks the spool lines, the saved info file and the MST updates. Calling run instead of start
 * keeps each test on its own thread, so results are ready when run returns.
 */
package venus.spool.auto.task;

import static org.junit.Assert.assertEquals;
import static venus.spool.SpoolTestSupport.*;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import venus.spool.common.basic.SpoolInfo;
import venus.spool.common.basic.SpoolInfoManager;

public class AutoBaseSpoolTaskTest
{
    @Before
    public void setUp() throws Exception
    {
        reset();
    }

    @Test
    public void spoolsRecipientsWithoutRefusalAndStoresInfoPath() throws Exception
    {
        AutoBaseSpoolTask task = new AutoBaseSpoolTask();
        task.setTaskProperty(task());
        task.run();

        SpoolInfo info = SpoolInfoManager.getSpoolInfo("P1");
        List<String> files = info.getSpoolFilesInfo();

        assertEquals(1, files.size());
        // The refusing recipient is absent; the third has an empty secure flag and extra value,
        // which gives two adjacent delimiters.
        assertEquals(Arrays.asList("AUTO|P1|TMS_SEND_LIST|0|Y|20261231000000|token-1|kim|Kim|Y|vip|Kim|10",
                "AUTO|P1|TMS_SEND_LIST|0|Y|20261231000000|token-3|park|Park|||Park|30"), lines(files.get(0)));

        Properties saved = load(info.getSpoolInfoPath());
        assertEquals("READY", saved.getProperty("SEND_STATE"));
        // SpoolInfo stores the map through toString, so its string form is compared, with NAME
        // first as in MAPPING_HEADER.
        assertEquals("{NAME=customer, POINT=0}", saved.getProperty("DEFAULT_MAPPING"));
        assertEquals(files.get(0), saved.getProperty("SPOOL_FILES"));

        // The task writes the info file path into SPOOL_CONF and the filtered count into
        // FILTERED_CNT; one refusal gives 1, and P2's row stays null.
        assertEquals(info.getSpoolInfoPath(), mst("P1", "SPOOL_CONF"));
        assertEquals("1", mst("P1", "FILTERED_CNT"));
        assertEquals(null, mst("P2", "SPOOL_CONF"));
    }

    @Test
    public void dividedExtractionSpoolsEachPartIntoItsOwnFile() throws Exception
    {
        Properties prop = task();
        // Three parts spool to files ending _0, _1 and _2; an empty part's file is deleted and not
        // listed.
        prop.setProperty("DIVIDE_COUNT", "3");

        AutoBaseSpoolTask task = new AutoBaseSpoolTask();
        task.setTaskProperty(prop);
        task.run();

        List<String> files = SpoolInfoManager.getSpoolInfo("P1").getSpoolFilesInfo();

        // MOD(LIST_SEQ, 3): part 0 is park, part 1 kim, part 2 only the refusing lee, so no file.
        assertEquals(2, files.size());
        // Files are listed in part order, because parts are spooled in a loop from 0 upward.
        assertEquals(1, lines(files.get(0)).size());
        assertEquals("token-3", lines(files.get(0)).get(0).split("\\|")[6]);
        assertEquals("token-1", lines(files.get(1)).get(0).split("\\|")[6]);
    }
}
