/*
 * Runs version migration work on a background thread. With no old version, it calls Sos.hasCache
 * with a pattern and then Sos.removeCache. When the old version compares below the new one, it
 * calls Sos.upgrade; an equal or higher old version leads to no call. Exceptions are logged and
 * not rethrown, and the start and completion of each run are always logged.
 */
package com.peldatia.core.sos.library.update;

import android.util.Log;

import com.peldatia.core.sos.library.api.Sos;
import com.peldatia.core.sos.library.common.Version;
import com.peldatia.core.sos.library.network.ExceptionUtils;

public class VersionUpdateThread extends Thread {

  private static final String TAG = VersionUpdateThread.class.getSimpleName();

  private Version oldVersion;
  private Version newVersion;

  public VersionUpdateThread(Version oldVersion, Version newVersion) {
    this.oldVersion = oldVersion;
    this.newVersion = newVersion;
  }

  @Override
  public void run() {
    try {
      Log.i(TAG, logPrefix()
          + "{Old Version : " + oldVersion
          + ", Version : " + newVersion + "}" + "|STARTED|");

      if(oldVersion == null) {
        // The pattern matches names ending in ".gd", with the extension matched
        // case-insensitively.
        Sos.hasCache("([^\\s]+(\\.(?i)(gd))$)");
        Sos.removeCache("fcud");
      } else if(oldVersion.compareTo(newVersion) < 0) {
        Sos.upgrade();
      }
    } catch (Exception e) {
      Log.w(TAG, logPrefix()
          + "{Old Version : " + oldVersion
          + ", Version : " + newVersion + "}"
          + "|ERROR| Exception = " + ExceptionUtils.stackTraceToString(e));
    } finally {
      Log.i(TAG, logPrefix()
          + "{Old Version : " + oldVersion
          + ", Version : " + newVersion + "}" + "|COMPLETED|");
    }
  }

  private String logPrefix() {
    return "[- " + VersionUpdateThread.class.getSimpleName() + " -]";
  }
}
