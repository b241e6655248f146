/*
 * Formats the current local time with three fixed patterns: a day stamp that names the daily spool
 * subdirectory, a millisecond serial used in info file names, and a second-precision stamp shifted
 * by whole days.
 */
package pluto.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Dates of now, as the spool names and limits write them.
 */
public class Cal
{
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter SERIAL = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public static String getDayDate()
    {
        return LocalDateTime.now().format(DAY);
    }

    public static String getSerialDate()
    {
        return LocalDateTime.now().format(SERIAL);
    }

    /**
     * A negative count moves back; -1 gives yesterday's stamp at the same time of day.
     */
    public static String getAddDayDate(int days)
    {
        return LocalDateTime.now().plusDays(days).format(SECOND);
    }
}
