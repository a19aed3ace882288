/*
 * Hashes a byte array with the "SHA" MessageDigest and returns the raw digest, or that digest
 * rendered as hex text by Byte2String.showclear.
 */
package quavetra.hashfactory;

import quavetra.helpers.Byte2String;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileCheckSum {

  public static byte[] getHashSumAsBytes(byte[] file) {

    MessageDigest md;
    byte[] digest = null;

    try {
      md = MessageDigest.getInstance("SHA");
      digest = md.digest(file);
      return digest;
    } catch (NoSuchAlgorithmException ex) {
      return digest;
    }
  }

  public static String getHashAsString(byte[] file) {

    return Byte2String.showclear(getHashSumAsBytes(file));
  }
}
