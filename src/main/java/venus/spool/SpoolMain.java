/*
 * Loads task properties from the file in args[1], builds the class named by args[0] through its
 * no-arg constructor, runs it as a thread and waits, then prints the spool files registered under
 * POST_ID. The class must extend SpoolControlTask.
 */
package venus.spool;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import venus.spool.common.basic.SpoolInfo;
import venus.spool.common.basic.SpoolInfoManager;
import venus.spool.common.task.SpoolControlTask;

/**
 * Runs one spool task: SpoolMain <task class> <task properties file>.
 */
public class SpoolMain
{
    public static void main(String[] args) throws Exception
    {
        Properties prop = new Properties();

        try (InputStream in = new FileInputStream(args[1]))
        {
            prop.load(in);
        }

        SpoolControlTask task = (SpoolControlTask) Class.forName(args[0]).getDeclaredConstructor().newInstance();

        task.setTaskProperty(prop);
        task.start();
        // run executes on the task thread, so without join the registry could be read before the
        // info is registered.
        task.join();

        SpoolInfo info = SpoolInfoManager.getSpoolInfo(prop.getProperty("POST_ID"));

        // run catches every error, so a task that fails before registering its info shows up only
        // here, as exit status 1.
        if (info == null)
        {
            System.out.println("no spool info registered for " + prop.getProperty("POST_ID"));
            System.exit(1);
        }

        System.out.println("spool files: " + info.getSpoolFilesInfo());

        // The path stays null unless the info was saved to a file.
        if (info.getSpoolInfoPath() != null)
        {
            System.out.println("spool info: " + info.getSpoolInfoPath());
        }
    }
}
