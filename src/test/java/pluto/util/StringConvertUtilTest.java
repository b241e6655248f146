/*
 * Runs one template through ConvertString under two flag settings.
 */
package pluto.util;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

public class StringConvertUtilTest
{
    private static String convert(boolean quote, boolean blank)
    {
        Properties prop = new Properties();
        prop.setProperty("NAME", "O'Neil");

        StringBuffer out = new StringBuffer("> ");
        // The trailing ${ has no closing brace, so it is copied as plain text; the "> " prefix
        // shows the result is appended to the buffer, not written over it.
        StringConvertUtil.ConvertString(out, "'${NAME}' '${MISSING}' ${", prop, "${", "}", quote, blank);
        return out.toString();
    }

    @Test
    public void quoteDoublesSingleQuotesAndBlankEmptiesMissingKeys()
    {
        assertEquals("> 'O''Neil' '${MISSING}' ${", convert(true, false));
        assertEquals("> 'O'Neil' '' ${", convert(false, true));
    }
}
