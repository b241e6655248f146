package pluto.io;

import java.io.File;

/**
 * File system helpers.
 */
public class FileElement
{
    /**
     * Makes base/sub when it is missing and returns its path.
     */
    public static String CheckSubDirectory(String base, String sub)
    {
        File dir = new File(base, sub);

        dir.mkdirs();

        return dir.getPath();
    }
}
