/*
 * Shows no camera picture: startRealPlay only checks the serial through the shared EZOpenSDK,
 * draws one still frame and posts its success and size messages from inside the same call, unlike
 * the EZviz player, which streams video from the device. The verify code only changes a log line,
 * and openSound gives no audio.
 */
package com.videogo.openapi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;

/**
 * Stand-in for the EZviz SDK's EZPlayer (the EZviz camera cloud can't be had here).
 * A live view is a 1280x720 placeholder frame drawn on the surface; results go to the handler
 * as EZConstants.EZRealPlayConstants messages.
 */
public class EZPlayer {
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private String verifyCode;
    private boolean playing;
    private boolean soundOn;
    private boolean released;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized boolean setSurfaceHold(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (playing) {
            drawFrame();
        }
        return true;
    }

    public synchronized void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public synchronized boolean startRealPlay() {
        if (released) {
            return false;
        }
        try {
            sdk.checkDevice(deviceSerial);
        } catch (BaseException e) {
            send(EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL,
                    new ErrorInfo(e.getErrorCode(), "realplay", e.getMessage(), "check the device serial and SDK initialisation"));
            return false;
        }
        playing = true;
        EZOpenSDK.log("startRealPlay " + deviceSerial + " camera " + cameraNo + (verifyCode != null ? " (encrypted)" : ""));
        drawFrame();
        send(EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS, null);
        send(EZConstants.EZRealPlayConstants.MSG_VIDEO_SIZE_CHANGED, VIDEO_WIDTH + ":" + VIDEO_HEIGHT);
        return true;
    }

    public synchronized boolean stopRealPlay() {
        boolean wasPlaying = playing;
        playing = false;
        soundOn = false;
        if (wasPlaying) {
            EZOpenSDK.log("stopRealPlay " + deviceSerial + " camera " + cameraNo);
        }
        return wasPlaying;
    }

    public synchronized boolean openSound() {
        soundOn = playing;
        return soundOn;
    }

    public synchronized void release() {
        stopRealPlay();
        handler = null;
        surfaceHolder = null;
        released = true;
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /** Draws the placeholder frame (flipped if the device's picture is flipped) when a surface is ready. */
    private void drawFrame() {
        if (surfaceHolder == null) {
            return;
        }
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            Rect frame = surfaceHolder.getSurfaceFrame();
            if (sdk.isFlipped(deviceSerial, cameraNo)) {
                canvas.rotate(180, frame.exactCenterX(), frame.exactCenterY());
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(Math.max(12, frame.height() / 12f));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(deviceSerial + " #" + cameraNo, frame.exactCenterX(), frame.exactCenterY(), paint);
        } finally {
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }
}
