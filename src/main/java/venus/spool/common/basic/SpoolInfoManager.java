package venus.spool.common.basic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pluto.config.eMsSystem;
import pluto.io.FileElement;
import pluto.util.Cal;

/**
 * Registry of the SpoolInfo of each send, by its ID.
 */
public class SpoolInfoManager
{
    private static final Map<String, SpoolInfo> SPOOL_INFO_TABLE = new ConcurrentHashMap<String, SpoolInfo>();

    /**
     * Keeps info under its ID. With save, its info file is written first, as
     * spool.dir/yyyyMMdd/ID_serial.info.
     */
    public static void putSpoolInfo(SpoolInfo info, boolean save) throws Exception
    {
        if (save)
        {
            String dir = FileElement.CheckSubDirectory(eMsSystem.getProperty("spool.dir", "spool"), Cal.getDayDate());

            info.save(dir + "/" + info.getID() + "_" + Cal.getSerialDate() + ".info");
        }

        SPOOL_INFO_TABLE.put(info.getID(), info);
    }

    public static void registSpoolInfo(SpoolInfo info) throws Exception
    {
        putSpoolInfo(info, true);
    }

    public static SpoolInfo getSpoolInfo(String id)
    {
        return SPOOL_INFO_TABLE.get(id);
    }
}
