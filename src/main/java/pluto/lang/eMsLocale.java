package pluto.lang;

import pluto.config.eMsSystem;

/**
 * Locale settings.
 */
public class eMsLocale
{
    /** The charset of the target files read, and of the spool written. */
    public static final String FILE_SYSTEM_IN_CHAR_SET = eMsSystem.getProperty("file.system.in.charset", "UTF-8");
}
