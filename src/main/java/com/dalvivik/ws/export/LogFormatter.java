/*
 * A java.util.logging formatter that turns each record into a timestamp with its source class or
 * logger name and method, then a line with the level and formatted message, followed by the thrown
 * exception's stack trace when there is one.
 */
package com.dalvivik.ws.export;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

    private String lineSeparator = System.getProperty("line.separator");

    /**
     * One Date and one date format are reused for every record, and the Date is reset to each
     * record's time before it is formatted.
     */
    private Date dat = new Date();

    private SimpleDateFormat sdf = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss]");

    public String format(LogRecord record)
    {
        StringBuffer sb = new StringBuffer();

        dat.setTime(record.getMillis());
        sb.append(sdf.format(dat));
        sb.append(" ");

        // When the record has no source class, the logger name takes its place.
        if (record.getSourceClassName() != null) {
            sb.append(record.getSourceClassName());
        }
        else {
            sb.append(record.getLoggerName());
        }

        if (record.getSourceMethodName() != null) {
            sb.append(" ");
            sb.append(record.getSourceMethodName());
        }

        sb.append(lineSeparator);
        String message = formatMessage(record);
        sb.append(record.getLevel().getLocalizedName());
        sb.append(": ");
        sb.append(message);
        sb.append(lineSeparator);
        if (record.getThrown() != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                // The trace is printed into a string buffer so it can be appended to the same
                // output; any failure while doing this leaves the trace out.
                record.getThrown().printStackTrace(pw);
                pw.close();
                sb.append(sw.toString());
            } catch (Exception ex) {}
        }

        return sb.toString();
    }//format()
}//LogFormatter{}
