/*
 * Holds one recipient's send fields, set one by one through the setters, and joins them into a
 * single spool line. An instance keeps each field until it is set again, so a caller reusing it
 * for many rows must set every field per recipient, or a value left from the previous recipient
 * carries over.
 */
package venus.spool.common.basic;

import pluto.config.eMsSystem;

/**
 * Composes one recipient's spool line from the send's and the recipient's fields.
 */
public class SpoolAnalyzer
{
    /**
     * Read once, when the instance is built; AbstractDbSpoolTask stores the same setting in the
     * SpoolInfo, so readers split lines with the delimiter that wrote them.
     */
    private final String SPOOL_DELIMIT = eMsSystem.getProperty("spool.delimit", "|");

    private String SEND_TYPE = null;
    private String POST_ID = null;
    private String LIST_TABLE = null;
    /**
     * STEP is written as a number, so it is never empty: an unset step gives 0, as in the tests'
     * expected lines.
     */
    private int STEP = 0;
    private String NEXT_SPOOL_GENERATE = null;
    private String LIMIT_DATE = null;
    private String TOKEN_ID = null;
    private String MEMBER_ID = null;
    private String MEMBER_NAME = null;
    private String SECURE_FLAG = null;
    private String ADDITIONAL_VALUE = null;
    private String MAPPING = null;

    public void setSendType(String value)
    {
        SEND_TYPE = value;
    }

    public void setPostID(String value)
    {
        POST_ID = value;
    }

    public void setListTable(String value)
    {
        LIST_TABLE = value;
    }

    public void setStep(int value)
    {
        STEP = value;
    }

    public void setNextSpoolGenerate(String value)
    {
        NEXT_SPOOL_GENERATE = value;
    }

    public void setLimitDate(String value)
    {
        LIMIT_DATE = value;
    }

    public void setTokenID(String value)
    {
        TOKEN_ID = value;
    }

    public void setMemberID(String value)
    {
        MEMBER_ID = value;
    }

    public void setMemberName(String value)
    {
        MEMBER_NAME = value;
    }

    public void setSecureFlag(String value)
    {
        SECURE_FLAG = value;
    }

    public void setAdditionalValue(String value)
    {
        ADDITIONAL_VALUE = value;
    }

    public void setMapping(String value)
    {
        MAPPING = value;
    }

    /**
     * The fields joined by spool.delimit, a null field left empty.
     */
    public String composeSingleRcptSend()
    {
        // This array order is the column order of the line: send type, post ID, list table, step,
        // next-spool flag, limit, token, member ID, name, secure flag, extra value, mapping.
        // Mapping comes last and may hold the serial delimiter itself, so "Kim|10" adds two more
        // pieces when the line is split on |.
        String[] fields = { SEND_TYPE, POST_ID, LIST_TABLE, String.valueOf(STEP), NEXT_SPOOL_GENERATE, LIMIT_DATE,
                TOKEN_ID, MEMBER_ID, MEMBER_NAME, SECURE_FLAG, ADDITIONAL_VALUE, MAPPING };

        StringBuilder line = new StringBuilder();

        for (int i = 0; i < fields.length; i++)
        {
            // The delimiter goes before every field but the first, so twelve fields give eleven
            // delimiters even when fields are empty.
            line.append(i == 0 ? "" : SPOOL_DELIMIT).append(fields[i] == null ? "" : fields[i]);
        }

        return line.toString();
    }
}
