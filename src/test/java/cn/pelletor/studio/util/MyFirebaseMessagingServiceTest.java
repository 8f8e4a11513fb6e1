/*
 * Checks how MyFirebaseMessagingService turns incoming messages into notifications. A data message
 * carries a JSON "data" entry: its type picks the screen the notification opens, and its {title}
 * placeholder is filled from the album that AlbumPrefs saved as last used. Those notifications are
 * read back by tag "ealbum" and id 1000. A notification-only message, built from gcm.n.* bundle
 * keys, is expected under id 501 on the default channel. setUp creates the service through
 * Robolectric and initialises AlbumPrefs before each test.
 */
package cn.pelletor.studio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.pelletor.studio.PaymentActivity;
import cn.pelletor.studio.SplashScreen;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.filetools.AlbumPrefs;
import cn.pelletor.studio.movie.StoryTemplateListActivity;
import cn.pelletor.studio.videostatus.activity.VideoEditorMainActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.pelletor.ealbum.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private MyFirebaseMessagingService service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AlbumPrefs.initPrefs();
    }

    /**
     * Saves LAND01, "Beach Wedding", as the last used album; tests that skip this call run with no
     * saved album.
     */
    private void useAlbum() {
        AlbumInfo album = new AlbumInfo();
        album.code = "LAND01";
        album.title = "Beach Wedding";
        AlbumPrefs.saveLastUsedAlbum(album);
    }

    private Notification push(String type) {
        service.onMessageReceived(new RemoteMessage.Builder("ealbum").addData("data",
                "{\"type\":\"" + type + "\",\"title\":\"{title} story\",\"message\":\"Open {title}\"}").build());
        // The shadow returns null when nothing was posted with this tag and id, which
        // extendWithoutAnAlbumPostsNothing relies on.
        return shadowOf(manager).getNotification("ealbum", 1000);
    }

    private Intent target(Notification notification) {
        // The intent wrapped by the notification's PendingIntent, which names the screen a tap
        // would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachTypeOpensItsScreenWithTheAlbumTitle() {
        useAlbum();
        Notification story = push("story");
        assertEquals(StoryTemplateListActivity.class.getName(), target(story).getComponent().getClassName());
        assertEquals("Beach Wedding story", story.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Open Beach Wedding", story.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A story notification also flags its intent with isNotification.
        assertTrue(target(story).getBooleanExtra("isNotification", false));

        Intent extend = target(push("extend"));
        assertEquals(PaymentActivity.class.getName(), extend.getComponent().getClassName());
        // An extend notification hands the saved album's code to the payment screen as album_id.
        assertEquals("LAND01", extend.getStringExtra("album_id"));
        assertEquals(VideoEditorMainActivity.class.getName(), target(push("videostatus")).getComponent().getClassName());
        assertEquals(SplashScreen.class.getName(), target(push("other")).getComponent().getClassName());

        // An empty type falls back to the splash screen, and its title keeps {title} unfilled even
        // though an album is saved.
        Notification plain = push("");
        assertEquals(SplashScreen.class.getName(), target(plain).getComponent().getClassName());
        assertEquals("{title} story", plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void extendWithoutAnAlbumPostsNothing() {
        // With no saved album, an extend message posts no notification.
        assertNull(push("extend"));
    }

    @Test
    public void notificationOnlyMessageGoesToTheDefaultChannel() {
        Bundle bundle = new Bundle();
        // "gcm.n.e" set to "1" marks the bundle as carrying a notification part, whose title and
        // body RemoteMessage reads from gcm.n.title and gcm.n.body.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Hello");
        bundle.putString("gcm.n.body", "New albums");
        service.onMessageReceived(new RemoteMessage(bundle));

        Notification notification = shadowOf(manager).getNotification(501);
        assertEquals(service.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("New albums", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
