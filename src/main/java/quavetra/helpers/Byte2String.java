/*
 * Renders bytes as text, two lowercase hex digits per byte, keeping the result in static fields
 * shared by all callers.
 */
package quavetra.helpers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Byte2String {

  private static byte[] hash;
  private static String digest;

  public static String showclear(byte[] bytes) {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA");
      hash = md.digest(bytes);

      StringBuilder sb = new StringBuilder(2 * hash.length);
      // Walks the input array, so bytes {10, -1} give "0aff"; b & 0xff turns -1 into 255.
      for (byte b : bytes) {
        sb.append(String.format("%02x", b & 0xff));
      }

      digest = sb.toString();
    } catch (NoSuchAlgorithmException ex) {
    }

    return digest;
  }
}
