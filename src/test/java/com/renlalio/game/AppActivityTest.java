/*
 * Robolectric tests that call AppActivity's static bridge methods by reflection, as the game
 * engine would, and check what reaches the WeChat stub's SENT list or the local MediaServer.
 * Helpers make the inputs: a blank PNG screenshot, a fake recording in temp.aac, WeChat answers
 * sent as intents to WXEntryActivity, and proxy settings that route the media host to the
 * MediaServer. Each bridge call idles the main looper, so work the method posted has run before
 * any assertion.
 */
package com.renlalio.game;

import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.view.WindowManager;

import com.renlalio.game.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import media.MediaServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    static final String MEDIA = "http://media.demo-site.example:8080/";
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Calls a bridge method as the engine does, then runs what it posted. */
    static Object bridge(String name, Object... args) throws Exception {
        // Matches by name alone, so overloads are not told apart; the null receiver allows only
        // static methods, and an instance method throws NullPointerException.
        for (Method method : AppActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                Object result = method.invoke(null, args);
                // Runs the main-looper tasks already due; tasks posted with a delay stay queued.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    static <T extends BaseReq> T sent() {
        // Gives the latest request, cast to the caller's type, so a request of another type fails
        // with ClassCastException there; SENT is static and never cleared here, and an empty list
        // gives IndexOutOfBoundsException.
        return (T) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
    }

    /** WeChat answers by starting WXEntryActivity. */
    static boolean answer(int errCode, String code) {
        Intent intent = new Intent().putExtra("errCode", errCode).putExtra("code", code);
        // setup() runs onCreate, whose stubbed handleIntent reads the extras above, with errCode
        // defaulting to 0; true means onResp called finish().
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing();
    }

    static String screenshot() throws IOException {
        File shot = new File(Environment.getExternalStorageDirectory(), "shot.png");
        try (OutputStream out = new FileOutputStream(shot)) {
            // The size is 640 by 360: the share test expects the image to keep width 640 and the
            // thumbnail to be 90 high.
            Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot.getPath();
    }

    static MediaServer media() throws IOException {
        MediaServer server = new MediaServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 takes a free port; HttpURLConnection then sends plain HTTP for MEDIA's host to
        // this server.
        System.setProperty("http.proxyPort", "" + server.http.getAddress().getPort());
        return server;
    }

    static byte[] record() throws IOException {
        // nanoTime makes each recording differ, so the test can tell which upload was stored.
        byte[] voice = ("#!AMR\n" + System.nanoTime()).getBytes();
        Files.write(new File(Environment.getExternalStorageDirectory(), "temp.aac").toPath(), voice);
        return voice;
    }

    static String awaitPath() throws Exception {
        String path = "";
        // Up to 100 polls 100 ms apart, about 10 s in all; returns the empty string if no path
        // came.
        for (int i = 0; i < 100 && path.isEmpty(); i++) {
            Thread.sleep(100);
            path = (String) bridge("getPath");
        }
        return path;
    }

    static ShadowMediaPlayer play(String path, int delay) throws Exception {
        // A 1 ms clip with the given preparation delay in ms, registered for the URL the player
        // will be given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + path), new ShadowMediaPlayer.MediaInfo(1, delay));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // get(0) is the first player created, and throws if playRecord made none.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        bridge("playRecord", path);
        return players.get(0);
    }

    @Test
    public void startsWithTheScreenOnAndTheLabelFromResources() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("五福碰胡", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        // mCalled is set when Activity.onCreate runs, so true means TestActivity called super.
        assertTrue(ReflectionHelpers.getField(Robolectric.buildActivity(TestActivity.class).create().get(), "mCalled"));
    }

    @Test
    public void loginGivesTheCodeOfASuccessfulAnswerOnly() throws Exception {
        bridge("login");
        SendAuth.Req req = sent();
        assertEquals("snsapi_userinfo wechat_sdk_demo", req.scope + " " + req.state);
        assertTrue(answer(0, "code-1"));
        assertEquals("code-1", bridge("getCode"));
        // errCode -2 still finishes the activity but must keep code-1.
        assertTrue(answer(-2, "code-2"));
        assertEquals("code-1", bridge("getCode"));
    }

    @Test
    public void shareSendsTheImageAndAThumbnailToTheChat() throws Exception {
        bridge("share", screenshot());
        SendMessageToWX.Req req = sent();
        assertEquals("happy " + SendMessageToWX.Req.WXSceneSession, req.transaction + " " + req.scene);
        byte[] image = ((WXImageObject) req.message.mediaObject).imageData, thumb = req.message.thumbData;
        assertEquals(640, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        assertEquals(90, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getHeight());
    }

    @Test
    public void shareRoomNamesTheRoomAndThePlayersMissing() throws Exception {
        // Indexed by count - 1: count 3 expects 三缺一， and count 4 expects nothing there.
        String[] missing = {"一缺三，", "二缺二，", "三缺一，", ""};
        for (int count = 1; count <= 4; count++) {
            bridge("shareRoom", 123456, count);
            WXMediaMessage msg = ((SendMessageToWX.Req) sent()).message;
            assertEquals("五福碰胡 我在房间号[123456]，" + missing[count - 1] + "速度来玩。", msg.title + " " + msg.description);
        }
    }

    @Test
    public void stopRecordUploadsForARoomOnlyAndGetPathGivesThePathOnce() throws Exception {
        MediaServer server = media();
        bridge("stopRecord", 42);
        bridge("startRecord");
        record();
        bridge("stopRecord", 0);
        bridge("startRecord");
        byte[] voice = record();
        bridge("stopRecord", 42);
        String path = awaitPath();
        // The server makes one directory per rid, so the lone 42 shows the earlier stopRecord
        // calls uploaded nothing.
        assertArrayEquals(new String[] {"42"}, server.root.list());
        assertArrayEquals(voice, Files.readAllBytes(new File(server.root, path).toPath()));
        assertEquals("", bridge("getPath"));
        server.http.stop(0);
    }

    @Test
    public void playRecordStartsAPlayerOnTheMediaServersUrl() throws Exception {
        ShadowMediaPlayer player = play("42/1-temp.aac", 1);
        assertEquals(DataSource.toDataSource(MEDIA + "42/1-temp.aac"), player.getDataSource());
        // The 1 ms preparation delay holds PREPARING until the looper runs; after runUntilEmpty
        // the test expects END, the state of a released player.
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
        shadowOf(Looper.getMainLooper()).runUntilEmpty();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}
