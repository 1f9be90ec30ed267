/*
 * Checks the keep-alive chain without starting the activity. KeepAliveService goes foreground with
 * a titled notification, initialises push and starts its inner service, which leaves foreground
 * and stops itself. The scheduled job restarts KeepAliveService and finishes asking to be
 * rescheduled. The push receiver restarts KeepAliveService only for the message action, even when
 * a plain startService is refused in the background.
 */
package com.pelvaro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Each call consumes the next entry of the application's started-services queue, so the order of
   * asserts must match the order of starts.
   */
  private void assertStarted(Class<?> service) {
    assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  /**
   * This is the title of the last notification the service put in the foreground.
   */
  private static String title(Service service) {
    Notification notification = shadowOf(service).getLastForegroundNotification();
    return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
  }

  @Test
  public void keepAliveGoesForegroundAndStartsItsInnerServiceAndPush() {
    KeepAliveService service = Robolectric.buildService(KeepAliveService.class).create().get();
    // START_STICKY asks the system to recreate the service after it is killed.
    assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
    assertEquals("移动审批正在后台运行", title(service));
    assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());
    assertFalse(ShadowLog.getLogsForTag("JPushInterface").isEmpty());
    assertStarted(KeepAliveService.InnerService.class);

    // On its first start command, the inner service both removes its foreground state and stops
    // itself.
    Service inner = Robolectric.buildService(KeepAliveService.InnerService.class).create().startCommand(0, 1).get();
    assertTrue(shadowOf(inner).isForegroundStopped());
    assertTrue(shadowOf(inner).isStoppedBySelf());
  }

  @Test
  public void jobRestartsKeepAliveAndAsksToBeRescheduled() {
    NotificationService job = Robolectric.buildService(NotificationService.class).create().get();
    // False means the job keeps no work running after it returns; null parameters are enough here.
    assertFalse(job.onStartJob(null));
    assertStarted(KeepAliveService.class);
    assertEquals("移动审批正在后台运行", title(job));
    assertFalse(ShadowLog.getLogsForTag("JPushInterface").isEmpty());
    // jobFinished was called with a reschedule request.
    assertTrue(shadowOf(job).getIsJobFinished());
    assertTrue(shadowOf(job).getIsRescheduleNeeded());
  }

  @Test
  public void pushBroadcastRestartsKeepAliveAndOthersStartNothing() {
    // The category is the app's package name; idling the main looper is what delivers the
    // broadcast to the receiver.
    app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName()));
    shadowOf(Looper.getMainLooper()).idle();
    assertStarted(KeepAliveService.class);

    // Any other action starts nothing, so the queue stays empty.
    app.sendBroadcast(new Intent("cn.jpush.android.intent.OTHER").addCategory(app.getPackageName()));
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void pushBroadcastInTheBackgroundStillStartsKeepAlive() {
    // This context throws the error Android raises for background starts, so the receiver can only
    // get KeepAliveService recorded as started through a call other than startService.
    ContextWrapper background = new ContextWrapper(app) {
      @Override
      public ComponentName startService(Intent service) {
        throw new IllegalStateException("Not allowed to start service: app is in background");
      }
    };
    new JpushBoardcastReceiver().onReceive(background, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED"));
    assertStarted(KeepAliveService.class);
  }
}
