package pluto.util;

import java.util.Properties;

/**
 * Fills the open + KEY + close placeholders of a text with the values of a Properties.
 */
public class StringConvertUtil
{
    /**
     * Appends src to out, each placeholder replaced by prop's value of its key.
     *
     * @param quote  doubles the single quotes of a value, as an SQL literal needs
     * @param blank  a key that prop lacks becomes "" when true, and stays as written when false
     */
    public static void ConvertString(StringBuffer out, String src, Properties prop, String open, String close, boolean quote, boolean blank)
    {
        int from = 0;
        int start;
        int end;

        while ((start = src.indexOf(open, from)) >= 0 && (end = src.indexOf(close, start + open.length())) >= 0)
        {
            out.append(src, from, start);

            String value = prop.getProperty(src.substring(start + open.length(), end));

            if (value == null)
            {
                out.append(blank ? "" : src.substring(start, end + close.length()));
            }
            else
            {
                out.append(quote ? value.replace("'", "''") : value);
            }

            from = end + close.length();
        }

        out.append(src, from, src.length());
    }
}
