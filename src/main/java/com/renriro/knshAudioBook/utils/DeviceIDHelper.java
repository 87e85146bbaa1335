/*
 * Provides a per-installation identifier. The first call writes a random UUID to a file in the
 * app's private files directory. Later calls read that file once and cache the value in a static
 * field, so the same id is returned for as long as the file exists.
 */
package com.renriro.knshAudioBook.utils;

import com.renriro.knshAudioBook.KnshAudioBook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIDHelper {

  private static final String INSTALLATION = "INSTALLATION";

  private static String sID;

  /**
   * Synchronized so that two threads racing on the first call cannot each write a different UUID.
   * Any I/O failure surfaces as an unchecked RuntimeException.
   */
  public synchronized static String getInstallationId() {

    if (sID == null) {
      File installation = new File(KnshAudioBook.getContext().getFilesDir(), INSTALLATION);

      try {
        if (!installation.exists()) {
          writeInstallationFile(installation);
        }

        sID = readInstallationFile(installation);

      } catch (Exception error) {
        throw new RuntimeException(error);
      }
    }

    return sID;
  }

  private static String readInstallationFile(File installation) throws IOException {
    RandomAccessFile file = new RandomAccessFile(installation, "r");
    // Reads the whole file, which holds the 36 characters written by writeInstallationFile.
    byte[] bytes = new byte[(int) file.length()];
    file.readFully(bytes);
    file.close();

    return new String(bytes);
  }

  private static void writeInstallationFile(File installation) throws IOException {
    FileOutputStream out = new FileOutputStream(installation);
    String id = UUID.randomUUID().toString();

    // UUID text is pure ASCII, so the default-charset bytes decode back to the same string in
    // readInstallationFile.
    out.write(id.getBytes());
    out.close();
  }
}
