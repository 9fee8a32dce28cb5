/*
 * Collects chat messages in memory and writes them to a UTF-8 text log. Callers add timestamped
 * entries or text-only lines in order, then call createFile. It names the file after the current
 * time, app name and talk name, writes a header with the save time, and then writes one line per
 * entry in insertion order. It returns the file name, or an empty string when writing fails.
 */
package net.galnoren.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TextExporter
{
    /**
     * Each CRLF inside a message becomes this marker so that every entry stays on one line of the
     * file.
     */
    public static final String LINE_BREAK_REPLACER = "%%LINE_BREAK%%";
    public static final String CHAT_BACKS = "ChatBacks";

    /**
     * One log entry; text-only entries carry a null calendar and a null user name.
     */
    public static class TextExporterData
    {
        public final Calendar _calender;
        public final String _userName;
        public final String _text;

        public TextExporterData (Calendar calendar, String userName, String message)
        {
            this._calender = calendar;
            this._userName = userName;
            this._text = message;
        }

        /**
         * Converts the Date to a Calendar in the default time zone and locale.
         */
        public TextExporterData (Date date, String userName, String message)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            this._calender = calendar;
            this._userName = userName;
            this._text = message;
        }
    }

    /**
     * Public and mutable; createFile writes its entries in list order.
     */
    public final List<TextExporterData> _textExporterData;

    public TextExporter ()
    {
        this._textExporterData = new ArrayList<TextExporterData> ();
    }

    public void add (Calendar calendar, String userName, String message)
    {
        this._textExporterData.add (new TextExporterData (calendar, userName, message));
    }

    public void add (Date date, String userName, String message)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.add (calendar, userName, message);
    }

    public void addTextOnly (String message)
    {
        // The cast picks the Calendar overload, since a bare null would be ambiguous; a null
        // calendar marks the entry as text-only.
        this.add ((Calendar) null, null, message);
    }

    /**
     * The name follows "yyyy-MM-dd_HH_mm_ss_[ChatBacks][app]_talk.txt" and excludes the folder.
     */
    public String createFile (final File folderPath, String appName, String talkName)
    {
        Date now = new Date();

        SimpleDateFormat sdfViewType = new SimpleDateFormat ("yyyy/MM/dd/ HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd_HH_mm_ss");
        String fileName = sdf.format (now) + "_[" + CHAT_BACKS + "][" + appName + "]_" + talkName + ".txt";
        File file = new File (folderPath.getPath () + "/" + fileName);

        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // throws and the method returns an empty string.
        if (!folderPath.exists ()) {
            folderPath.mkdirs ();
        }

        BufferedWriter bw = null;

        try {
            bw = new BufferedWriter (new OutputStreamWriter (new FileOutputStream(file), "UTF-8"));
            bw.write("[" + appName + "]" + talkName + "とのトーク履歴" + "\r\n");
            bw.write("保存日時：" + sdfViewType.format (now) + "\r\n");
            bw.newLine();

            for (TextExporterData data : this._textExporterData) {
                // Only CRLF pairs are replaced, so a lone LF or CR stays in the text; _text must
                // be non-null.
                String text = data._text.replace ("\r\n", LINE_BREAK_REPLACER);

                if (data._calender == null) {
                    // Text-only entries start with three tabs in place of the date and name
                    // columns, which timed entries separate with tabs.
                    bw.write("\t\t\t" + text + "\r\n");
                }
                else {
                    bw.write(String.format("%1$s\t%2$s\t%3$s\r\n", sdfViewType.format (data._calender.getTime()), data._userName, text));
                }
            }

            // Closing flushes the buffer, so a late write failure also reaches the catch.
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();

            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // An empty name signals failure even though a partly written file may remain.
            fileName = "";
        }

        return fileName;
    }

}
