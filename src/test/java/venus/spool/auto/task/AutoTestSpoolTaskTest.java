/*
 * Checks that AutoTestSpoolTask copies a target list file byte for byte into a spool and registers
 * the result with SpoolInfoManager under its POST_ID. Each test builds a task through task(),
 * which loads fixed properties and, when given bytes, writes them to a temp file named by
 * TARGET_LIST_FILE. The tests then call run() or makeSpoolFile_TEST() and inspect the spool files
 * and the SpoolInfo left behind.
 */
package venus.spool.auto.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static venus.spool.SpoolTestSupport.spools;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Test;

import venus.spool.common.basic.SpoolInfo;
import venus.spool.common.basic.SpoolInfoManager;

public class AutoTestSpoolTaskTest
{
    /**
     * The name fields hold Korean text, so the byte comparisons also check that multibyte UTF-8
     * survives the copy unchanged.
     */
    private static final byte[] TARGET = "AUTO|T1|TMS_SEND_LIST|0|Y|20261231000000|token-9|tester|테스터|||테스터|0\n".getBytes(StandardCharsets.UTF_8);

    private static AutoTestSpoolTask task(String postId, byte[] target) throws Exception
    {
        Properties prop = new Properties();
        prop.setProperty("POST_ID", postId);
        prop.setProperty("MAPPING_HEADER", "NAME|POINT");
        prop.setProperty("TEST_MAPPING", "tester|0");

        // A null target leaves TARGET_LIST_FILE unset, which is how the missing-target cases are
        // built.
        if (target != null)
        {
            Path file = Files.createTempFile("target", ".txt");
            Files.write(file, target);
            prop.setProperty("TARGET_LIST_FILE", file.toString());
        }

        AutoTestSpoolTask task = new AutoTestSpoolTask();
        task.setTaskProperty(prop);
        return task;
    }

    @Test
    public void copiesTargetFileIntoSpoolAndKeepsInfoInMemory() throws Exception
    {
        task("T1", TARGET).run();

        SpoolInfo info = SpoolInfoManager.getSpoolInfo("T1");

        assertEquals(1, info.getSpoolFilesInfo().size());
        assertArrayEquals(TARGET, Files.readAllBytes(Paths.get(info.getSpoolFilesInfo().get(0))));
        // A null info path means the SpoolInfo is held in memory only, with no saved info file.
        assertNull(info.getSpoolInfoPath());
    }

    @Test
    public void emptyOrMissingTargetLeavesNoSpool() throws Exception
    {
        task("T2", new byte[0]).run();

        // An empty target still registers a SpoolInfo for the post, but with an empty file list.
        assertTrue(SpoolInfoManager.getSpoolInfo("T2").getSpoolFilesInfo().isEmpty());
        assertEquals(0, spools("T2_").length);

        // A missing TARGET_LIST_FILE is logged, and neither a spool nor its info is made.
        task("T3", null).run();

        assertNull(SpoolInfoManager.getSpoolInfo("T3"));
        assertEquals(0, spools("T3_").length);
    }

    @Test
    public void makeSpoolFileTestCopiesTheBytes() throws Exception
    {
        task("T4", TARGET).makeSpoolFile_TEST();

        assertArrayEquals(TARGET, Files.readAllBytes(spools("T4_")[0].toPath()));

        // A target that can't be opened fails with its own error.
        AutoTestSpoolTask missing = task("T5", null);
        // The package-visible field is set directly to a relative path that does not exist.
        missing.targetfile = "no-such-target.txt";

        assertThrows(FileNotFoundException.class, missing::makeSpoolFile_TEST);
    }
}
