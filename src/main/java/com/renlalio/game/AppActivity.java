/*
 * Bridges the Cocos2d-x game to WeChat sign-in and sharing, and to push-to-talk voice messages.
 * The static methods either read shared state or post a message code to mHandler. The handler runs
 * on the thread that built the activity and calls instance methods that use the WeChat API, drive
 * MediaRecorder or MediaPlayer, or upload through OkHttp. The static activity field, set in
 * onCreate, is the only route from the static methods to the instance, so none of them may run
 * before onCreate. A finished upload writes the server's reply to Constants.PATH, and getPath
 * hands that value out once.
 */
package com.renlalio.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = AppActivity.class.getSimpleName();
    //-----------audio---------
    public static final int AUDIO_START = 0x64;
    public static final int AUDIO_STOP = 0x65;
    public static final int AUDIO_PLAY = 0x66;
    /**
     * The handler only logs the send and server codes below; it takes no other action for them.
     */
    public static final int AUDIO_SEND_SUCCESS = 0x67;
    public static final int AUDIO_SEND_FAIL = 0x68;
    public static final int AUDIO_SERVER_FAIL = 0x69;
    //-----------WeChat---------
    public static final int WX_LOGIN = 0xcc;
    public static final int WX_LOGIN_SUCCESS = 0xcd;
    public static final int WX_SHARE = 0xce;
    public static final int WX_SHARE_ROOM = 0xcf;

    /**
     * Reused across recordings: each start resets it rather than building a new one.
     */
    private MediaRecorder mediaRecord;
    /**
     * The current recording target. Each start deletes the old file and replaces it, and stop
     * uploads it.
     */
    private File file;

    private final OkHttpClient client = new OkHttpClient();

    private IWXAPI mWxApi;
    /**
     * Set in onCreate. Every static bridge method dereferences it, so calling one earlier throws a
     * NullPointerException.
     */
    private static AppActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        mWxApi.registerApp(Constants.APP_ID);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = (AppActivity) getContext();
    }

    private static String getCode() {
        return Constants.CODE;
    }

    /**
     * Hands out an upload result once. A non-empty PATH is returned and cleared, so a second call
     * returns empty until another upload reply arrives.
     */
    private static String getPath() {
        String path = "";
        if ("".equals(Constants.PATH)) {
            path = Constants.PATH;
        } else {
            path = Constants.PATH;
            Constants.PATH = "";
        }
        return path;
    }

    private static void login() {
        Log.d(TAG, "LOGIN");
        Message message = activity.mHandler.obtainMessage(WX_LOGIN);
        message.sendToTarget();
    }

    private static void share(String path) {
        Log.d(TAG, "SHARE");
        Message message = activity.mHandler.obtainMessage(WX_SHARE);
        message.obj = path;
        message.sendToTarget();
    }

    private static void shareRoom(int rid, int count) {
        Log.d(TAG, "shareRoom");
        Message message = activity.mHandler.obtainMessage(WX_SHARE_ROOM);
        // The room id and player count travel in arg1 and arg2, and wxShareRoom turns the id into
        // text.
        message.arg1 = rid;
        message.arg2 = count;
        message.sendToTarget();
    }

    private static void startRecord() {
        Message message = activity.mHandler.obtainMessage(AUDIO_START);
        message.sendToTarget();
        Log.d(TAG, "start record");
    }

    private static void stopRecord(int rid) {
        Message message = activity.mHandler.obtainMessage(AUDIO_STOP);
        message.arg1 = rid;
        message.sendToTarget();
        Log.d(TAG, "stop record");
    }

    private static void playRecord(String path) {
        Message message = activity.mHandler.obtainMessage(AUDIO_PLAY);
        message.obj = path;
        message.sendToTarget();
        Log.d(TAG, "send record");
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the activity and runs every case there, not on the caller's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUDIO_START://开始发送消息
                    startAudioRecord();
                    break;
                case AUDIO_STOP://停止发送消息
                    stopAudioRecord(msg.arg1);
                    break;
                case AUDIO_PLAY://播放收到的音频
                    // obj must be non-null here, which playRecord ensures by setting it; WX_SHARE
                    // has the same need, met by share.
                    playAudioRecord(msg.obj.toString());
                    break;
                case AUDIO_SEND_SUCCESS:
                    Log.d(TAG, "AUDIO_SEND_SUCCESS");
                    break;
                case AUDIO_SEND_FAIL:
                    Log.d(TAG, "AUDIO_SEND_FAIL");
                    break;
                case AUDIO_SERVER_FAIL:
                    Log.d(TAG, "AUDIO_SERVER_FAIL");
                    break;
                case WX_LOGIN:
                    wxLogin();
                    break;
                case WX_SHARE:
                    wxShare(msg.obj.toString());
                    break;
                case WX_SHARE_ROOM:
                    wxShareRoom(msg.arg1 + "", msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };

    private void wxLogin() {
        Log.d(TAG, "WXLOGIN");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        mWxApi.sendReq(req);
    }

    private void wxShare(String path) {
        Log.d(TAG, "WXSHARE:" + path);
        Bitmap bmp = BitmapFactory.decodeFile(path);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // Builds a fixed 160x90 thumbnail before the source bitmap is recycled; bmpToByteArray
        // recycles thumbBmp once it is compressed.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 160, 90, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "happy";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG at full quality. Closing a ByteArrayOutputStream has no
        // effect, so the catch below only logs.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void wxShareRoom(String rid, int count) {
        Log.d(TAG, "wxShareRoom");
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = "http://game.demo-site.example";
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = "五福碰胡";
        String ext = "";
        // Maps the number of players already in the room to an "N short of M" phrase, so count 2
        // gives 二缺二 (two in, two missing). Any count outside 1 to 3 leaves ext empty, and the
        // description then carries no phrase.
        switch (count) {
            case 1:
                ext = "一缺三，";
                break;
            case 2:
                ext = "二缺二，";
                break;
            case 3:
                ext = "三缺一，";
                break;
        }
        msg.description = "我在房间号[" + rid + "]，" + ext + "速度来玩。";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "room_share";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
    }

    private void startAudioRecord() {
        // reset returns a used recorder to its initial state so it can be configured again.
        if (mediaRecord != null) {
            mediaRecord.reset();
        } else {
            mediaRecord = new MediaRecorder();
        }
        //删除老file
        if (file != null && file.exists()) {
            file.delete();
        }
        //新建录音文件
        file = new File(Environment.getExternalStorageDirectory() + "/temp.aac");
        // MediaRecorder requires this order: source, output format, encoder, output file, then
        // prepare and start.
        mediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecord.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecord.setOutputFile(file.getAbsolutePath());

        try {
            mediaRecord.prepare();
            mediaRecord.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecord.reset();
        }
    }

    private void stopAudioRecord(int rid) {
        try {
            // stop throws if nothing is recording, for example after a failed start; returning
            // here sends no upload.
            mediaRecord.stop();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "=====================>stopAudioRecord" + rid);
        // A room id of 0 or less discards the recording, which stays on disk until the next start
        // deletes it.
        if (rid > 0) {
            MediaType mediaType = MediaType.parse("application/octet-stream");
            RequestBody fileBody = RequestBody.create(mediaType, file);
            Log.d(TAG, "=====================>RequestBody");
            // A multipart form carrying the room id under the field name rid and the audio bytes
            // under the field name file.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("rid", rid + "")
                    .addFormDataPart("file", file.getName(), fileBody)
                    .build();
            Request request = new Request.Builder()
                    .url("http://media.demo-site.example:8080" + "/upload")
                    .post(requestBody).build();
            // enqueue runs the call off the UI thread, and the callbacks arrive on an OkHttp
            // worker thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "=====================>onFailure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String path = response.body().string();
                        Log.d(TAG, "=====================>onResponse：" + path);
                        // The reply text waits in Constants.PATH until getPath hands it out.
                        Constants.PATH = path;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void playAudioRecord(String path) {
        Log.e(TAG, "PLAY RECORD => " + path);
        try {
            MediaPlayer m = new MediaPlayer();
            // The path is appended to the media server root. prepareAsync prepares without
            // blocking, playback starts once the player is prepared, and the player releases
            // itself when playback completes.
            m.setDataSource("http://media.demo-site.example:8080/" + path);
            m.setOnPreparedListener(MediaPlayer::start);
            m.setOnCompletionListener(MediaPlayer::release);
            m.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
