/*
 * Checks the log plug-in. Each save call appends one timestamped line to the app's log file, error
 * lines are marked, and the page's callback always gets status 1. With storage unmounted the
 * callback still arrives but nothing is written.
 */
package com.pelvaro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pelvaro.mobplatappdroidplus.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class LogServiceTest extends AppTest {
  /**
   * The stamp is four digits and then five colon-led two-digit fields, placed directly before the
   * message with no separator.
   */
  private static final String STAMP = "\\d{4}(:\\d\\d){5}";

  @Test
  public void operationLinesAreAppendedInOrderWithCallbacks() throws Exception {
    startApp();
    call("logPlugin", "saveOperationLog", "cb1", "opened approvals");
    // The first call argument is the callback id, and it comes back in the script.
    assertEquals("javascript:plus.bridge.callbackFromNative(\"cb1\",1,[],false);", lastJs());
    call("logPlugin", "saveOperationLog", "cb2", "signed item 42");
    assertEquals("javascript:plus.bridge.callbackFromNative(\"cb2\",1,[],false);", lastJs());
    List<String> lines = logLines();
    assertEquals(2, lines.size());
    assertTrue(lines.get(0), lines.get(0).matches(STAMP + "opened approvals"));
    assertTrue(lines.get(1), lines.get(1).matches(STAMP + "signed item 42"));
  }

  @Test
  public void errorLinesAreMarkedAndWithoutStorageDropped() throws Exception {
    startApp();
    call("logPlugin", "saveErrorLog", "cb3", "timeout");
    assertTrue(logLines().get(0).matches(STAMP + "ERROR - timeout"));
    assertEquals("javascript:plus.bridge.callbackFromNative(\"cb3\",1,[],false);", lastJs());
    // While storage is unmounted the line is dropped; storage is remounted only so logLines can
    // read the file, which still holds one line.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
    call("logPlugin", "saveErrorLog", "cb4", "offline");
    assertEquals("javascript:plus.bridge.callbackFromNative(\"cb4\",1,[],false);", lastJs());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    assertEquals(1, logLines().size());
  }
}
