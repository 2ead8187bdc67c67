/*
 * Plays one session in the engine's order, reusing AppActivityTest's helpers, and prints what each
 * bridge method gave: login and its answered code, the two shares, a recording uploaded for room
 * 42 and fetched by path, and its playback.
 */
package com.renlalio.game;

import com.tencent.mm.sdk.modelmsg.*;

import media.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.net.URL;

import static com.renlalio.game.AppActivityTest.*;

/** The start: Android starts AppActivity, then the engine's calls of its bridge methods, and what each gave. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // The proxy must be set before any upload or download, so the server starts first.
        MediaServer server = media();
        Robolectric.buildActivity(AppActivity.class).setup();
        bridge("login");
        SendAuth.Req auth = sent();
        System.out.println("login: WeChat got " + auth.scope + ", " + auth.state);
        // A timestamp makes the printed code differ between runs.
        answer(0, "code-" + System.currentTimeMillis());
        System.out.println("getCode: " + bridge("getCode"));
        bridge("share", screenshot());
        WXMediaMessage shot = ((SendMessageToWX.Req) sent()).message;
        System.out.println("share: WeChat got an image of " + ((WXImageObject) shot.mediaObject).imageData.length + " bytes");
        bridge("shareRoom", 123456, 3);
        WXMediaMessage room = ((SendMessageToWX.Req) sent()).message;
        System.out.println("shareRoom: WeChat got " + room.title + " " + room.description);
        bridge("startRecord");
        record();
        bridge("stopRecord", 42);
        String path = awaitPath();
        System.out.println("stopRecord, getPath: the media server stored " + new File(server.root, path).length() + " bytes at " + path);
        // The second part fetches the same URL through the proxy, so the printed byte count comes
        // from the MediaServer.
        System.out.println("playRecord: a player " + play(path, 0).getState() + " on " + MEDIA + path
                + ", where the server serves " + new URL(MEDIA + path).openStream().readAllBytes().length + " bytes");
        server.http.stop(0);
    }
}
