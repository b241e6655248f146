/*
 * Drives SpoolMain end to end: it writes the P1 task properties to a temporary file, runs
 * CampBaseSpoolTask through main, then reads the registry.
 */
package venus.spool;

import static org.junit.Assert.assertEquals;
import static venus.spool.SpoolTestSupport.*;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import venus.spool.common.basic.SpoolInfoManager;

public class SpoolMainTest
{
    @Test
    public void runsTheNamedTaskFromItsPropertiesFile() throws Exception
    {
        reset();

        Path file = Files.createTempFile("send", ".properties");

        try (OutputStream out = new FileOutputStream(file.toFile()))
        {
            task().store(out, null);
        }

        SpoolMain.main(new String[] { "venus.spool.auto.task.CampBaseSpoolTask", file.toString() });

        // If no info were registered, main would call System.exit and stop the test JVM instead of
        // failing this assertion.
        assertEquals(3, lines(SpoolInfoManager.getSpoolInfo("P1").getSpoolFilesInfo().get(0)).size());
    }
}
