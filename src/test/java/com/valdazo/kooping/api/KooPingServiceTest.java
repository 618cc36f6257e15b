/*
 * Robolectric tests of KooPingService's behaviour logging and HTTP helpers. The tests check the
 * records that the TestSupport server collects. Each logged call carries a unique task id built
 * from System.nanoTime(). awaitRecord polls the records until one carries that id in its labels,
 * so the tests depend neither on record order nor on records left by other tests.
 */
package com.valdazo.kooping.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import config.BaseUrlProvider;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class KooPingServiceTest {

    /**
     * Waits for the stand-in to hold the record labelled with this task id.
     */
    private static JsonObject awaitRecord(String taskId) {
        AtomicReference<JsonObject> found = new AtomicReference<>();
        TestSupport.await(() -> {
            // The whole record list is read again on every poll, and a later matching record
            // replaces an earlier one in found.
            for (JsonElement record : TestSupport.records().getAsJsonArray("records")) {
                JsonObject labels = record.getAsJsonObject().getAsJsonObject("labels");
                // Records from other calls may have no task_id label, so its presence is checked
                // before the value is read.
                if (labels.has("task_id") && taskId.equals(labels.get("task_id").getAsString())) {
                    found.set(record.getAsJsonObject());
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    @Test
    public void logBehaviorPostsStayEventsWithTheirSpanAndOthersWithout() {
        Context context = RuntimeEnvironment.getApplication();
        String stayTask = "stay-" + System.nanoTime();
        // The start lies 65.5 s in the past, so the stay event should report 65: the duration is
        // in whole seconds with the fraction dropped, which holds if the call runs within half a
        // second.
        long start = System.currentTimeMillis() - 65500;
        // Behaviour type "5" is logged as a stay that carries start and duration. Type "3" below
        // is logged as an enter event and carries neither.
        KooPingService.logBehavior("5", start, stayTask, "session-1", context);
        JsonObject stay = awaitRecord(stayTask);
        JsonObject event = stay.getAsJsonObject("event");
        assertEquals("播放模式停留", stay.get("message").getAsString());
        assertEquals("kooping-screen-play-stay", event.get("action").getAsString());
        assertEquals("session-1", event.get("id").getAsString());
        assertEquals(start, event.get("start").getAsLong());
        assertEquals(65, event.get("duration").getAsLong());

        String enterTask = "enter-" + System.nanoTime();
        KooPingService.logBehavior("3", start, enterTask, "session-1", context);
        JsonObject enter = awaitRecord(enterTask).getAsJsonObject("event");
        assertEquals("kooping-screen-enter", enter.get("action").getAsString());
        assertFalse(enter.has("start"));
        assertFalse(enter.has("duration"));
    }

    @Test
    public void logBehaviorWithAFixThatGeocodesToNothingPostsWithoutGeoAndKeepsNoListener() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission and setting a last known GPS fix lets logBehavior obtain a
        // location without waiting for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.93);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        String task = "geo-" + System.nanoTime();
        KooPingService.logBehavior("7", 0L, task, null, app);
        // An empty listener list shows that no location update request was left registered once
        // the call returned.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // The fix yields no geocoded result here, so the record's client block must have no geo
        // field.
        assertFalse(awaitRecord(task).getAsJsonObject("client").has("geo"));
    }

    @Test
    public void setBaseUrlStoresTheUrlAndDoGetHandsOnTheBody() {
        KooPingService.setBaseUrl(TestSupport.SERVER);
        // Clearing the field forces getBaseUrl to read the stored value again, which shows that
        // setBaseUrl persisted the URL.
        BaseUrlProvider.baseUrl = null;
        assertEquals(TestSupport.SERVER, BaseUrlProvider.getBaseUrl());

        AtomicReference<String> body = new AtomicReference<>();
        KooPingService.doGet(TestSupport.SERVER + "stub/records", body::set);
        // doGet delivers the body asynchronously, so the test polls until it arrives.
        TestSupport.await(() -> body.get() != null);
        assertTrue(body.get().contains("\"records\""));
    }
}
