/*
 * Reads the whole resource, splits it into lines and keeps each KEY=VALUE pair in a table for
 * readInt and readString; an exception stops parsing but keeps the pairs already read.
 */
package base.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads a resource of KEY=VALUE lines. A missing resource reads as empty, so every key gives its
 * default.
 */
public class ResourceReader {

  private Hashtable values = new Hashtable();

  public ResourceReader(String path, boolean utf8) {
    try {
      InputStream in = getClass().getResourceAsStream(path);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] chunk = new byte[512];
      int n;
      while ((n = in.read(chunk, 0, chunk.length)) > 0) {
        out.write(chunk, 0, n);
      }
      in.close();
      String text = utf8 ? new String(out.toByteArray(), "UTF-8") : new String(out.toByteArray());
      int start = 0;
      while (start < text.length()) {
        int end = text.indexOf('\n', start);
        if (end == -1) {
          end = text.length();
        }
        String line = text.substring(start, end);
        if (line.endsWith("\r")) {
          line = line.substring(0, line.length() - 1);
        }
        int eq = line.indexOf('=');
        // Lines without '=' or with it as the first character are skipped; the key is trimmed, and
        // a repeated key keeps its last value.
        if (eq > 0) {
          values.put(line.substring(0, eq).trim(), line.substring(eq + 1));
        }
        start = end + 1;
      }
    } catch (Exception e) {
    }
  }

  public int readInt(String key, int def) {
    String value = (String) values.get(key);
    // The value is trimmed only here, so " 3 " reads as 3; a non-numeric value makes parseInt
    // throw.
    return value == null ? def : Integer.parseInt(value.trim());
  }

  public String readString(String key) {
    return (String) values.get(key);
  }
}
