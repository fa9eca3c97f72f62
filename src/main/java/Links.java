import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Platform requests (links) and the stored bytes of the saves.
 */
public final class Links {
    /** Opens url through the handset; true when the MIDlet must exit for it to show. Null opens nothing. */
    public static boolean open(String url) {
        if (url == null || url.length() == 0) return false;
        try {
            return Enter.instance.platformRequest(url);
        } catch (Exception e) {
            return false;
        }
    }

    /** Sends the credentials of an external link as a text message to the user's number. */
    public static void send(String user, String password) throws IOException {
        if (!open("sms:" + user + "?body=" + password)) throw new IOException("not sent");
    }

    public static String encode(String text, int code) {
        return text;
    }

    public static String decode(String text, int code) {
        return text;
    }

    /** Escapes the backslash and line breaks so that a stored text keeps its lines. */
    public static String escape(String text, boolean all) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') sb.append("\\\\");
            else if (c == '\n') sb.append("\\n");
            else sb.append(c);
        }
        return sb.toString();
    }

    public static String unescape(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) c = text.charAt(++i) == 'n' ? '\n' : text.charAt(i);
            sb.append(c);
        }
        return sb.toString();
    }

    /** A record store name from bytes, as hexadecimal digits. */
    public static String encodeName(byte[] bytes, boolean lower) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String h = Integer.toHexString(bytes[i] & 0xff);
            sb.append(h.length() == 1 ? "0" + h : h);
        }
        return lower ? sb.toString() : sb.toString().toUpperCase();
    }

    /** Ends stored bytes with their length, which openReader checks. */
    public static void writeTrailer(DataOutputStream out) throws IOException {
        out.writeInt(out.size());
    }

    public static void writeBytes(String path, byte[] bytes) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(path, true);
        try {
            if (rs.getNumRecords() == 0) rs.addRecord(bytes, 0, bytes.length);
            else rs.setRecord(1, bytes, 0, bytes.length);
        } finally {
            rs.closeRecordStore();
        }
    }

    public static byte[] readBytes(String path) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(path, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    public static void deleteBytes(String path) {
        try {
            RecordStore.deleteRecordStore(path);
        } catch (Exception e) {
        }
    }

    /** Opens stored bytes; fails when they are cut short (the trailer does not match). */
    public static DataReader openReader(String path) throws Exception {
        byte[] b = readBytes(path);
        int n = b.length - 4;
        if (n < 0 || ((b[n] & 0xff) << 24 | (b[n + 1] & 0xff) << 16 | (b[n + 2] & 0xff) << 8 | b[n + 3] & 0xff) != n) {
            throw new IOException("damaged " + path);
        }
        return new DataReader(new ByteArrayInputStream(b, 0, n));
    }

    public static void closeReader(DataReader in) {
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    public static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return fallback;
        }
    }

    /** After a profile switch: saves the settings of the game (language, sound). */
    public static void sync() {
        GameState.current.saveSettings();
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isLowerLetter(char c) {
        return c >= 'a' && c <= 'z';
    }

    public static boolean isUpperLetter(char c) {
        return c >= 'A' && c <= 'Z';
    }

    /** Puts value in place of every "%key%" of text (an empty key marks the place with "%%"). */
    public static String format(String text, String key, String value) {
        String mark = "%" + key + "%";
        int i;
        while ((i = text.indexOf(mark)) >= 0) {
            text = text.substring(0, i) + value + text.substring(i + mark.length());
        }
        return text;
    }

    /** The pieces of text between separators, empty pieces included. */
    public static String[] split(String text, char separator) {
        int n = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) n++;
        }
        String[] parts = new String[n];
        int start = 0;
        for (int k = 0; k < n; k++) {
            int end = k == n - 1 ? text.length() : text.indexOf(separator, start);
            parts[k] = text.substring(start, end);
            start = end + 1;
        }
        return parts;
    }
}
