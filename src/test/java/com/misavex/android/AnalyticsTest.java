/*
 * Checks that lifecycle calls, the error helper and the exception reporter each leave the expected
 * log lines under the FlurryAgent and MobclickAgent tags. SettingsActivity is driven through
 * setup, pause and stop. FlurryAgentUtil.error is then called directly. Finally an exception is
 * reported through ExceptionReporter with an ExceptionObserver attached.
 */
package com.misavex.android;

import static org.junit.Assert.assertTrue;

import com.misavex.android.ipmsg.action.SettingsActivity;
import com.misavex.android.ipmsg.service.ExceptionObserver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import eldetor.exception.ExceptionReporter;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Substring match over every item logged under the tag, so extra text around the expected
     * words does not matter.
     */
    private static boolean logged(String tag, String text) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void sessionsPagesErrorsAndEventsReachTheStandIns() {
        // setup runs create, start and resume, which yield the start-session, page-view, resume
        // and error-hook lines. pause and stop yield the pause and end-session lines.
        Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop();
        assertTrue(logged("FlurryAgent", "start session com.misavex.android.ipmsg.action.SettingsActivity"));
        assertTrue(logged("FlurryAgent", "page view"));
        assertTrue(logged("FlurryAgent", "end session com.misavex.android.ipmsg.action.SettingsActivity"));
        assertTrue(logged("MobclickAgent", "resume com.misavex.android.ipmsg.action.SettingsActivity"));
        assertTrue(logged("MobclickAgent", "pause com.misavex.android.ipmsg.action.SettingsActivity"));
        assertTrue(logged("MobclickAgent", "error hook com.misavex.android.ipmsg.action.SettingsActivity"));

        FlurryAgentUtil.error("SomeClass", "line", "message");
        // The expected text puts the arguments in the order line, message, class, not the order
        // they were passed in.
        assertTrue(logged("FlurryAgent", "error line : message : SomeClass"));

        ExceptionReporter.getReporter().addObserver(new ExceptionObserver(RuntimeEnvironment.getApplication()));
        try {
            ExceptionReporter.getReporter().report(new Exception("boom"), getClass());
        } finally {
            // Removed in finally so the observer does not stay on the shared reporter for later
            // tests, even if report throws.
            ExceptionReporter.getReporter().deleteObservers();
        }
        // The observer's event carries the exception message, so "boom" shows up in the
        // FlurryAgent log.
        assertTrue(logged("FlurryAgent", "event ExceptionObserver"));
        assertTrue(logged("FlurryAgent", "boom"));
    }
}
