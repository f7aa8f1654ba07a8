// Stand-in for Baidu TTS SDK com.baidu.tts.client.SpeechSynthesizer (served by no registry).
// Speech is handed to Android's own android.speech.tts.TextToSpeech; the listener gets the SDK's
// start/finish/error callbacks from TextToSpeech's UtteranceProgressListener.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final int ERROR_NOT_INIT = -1;

    private static SpeechSynthesizer instance;

    private Context context;
    private SpeechSynthesizerListener listener;
    private TextToSpeech tts;
    private final Map<String, String> params = new HashMap<>();
    private int utteranceCount;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener l) {
        listener = l;
    }

    public int setAppId(String appId) {
        params.put("appId", appId);
        return 0;
    }

    /**
     * Only the API key is stored, and neither key nor app id is checked. The Baidu SDK
     * authenticates with both keys before it will synthesize.
     */
    public int setApiKey(String apiKey, String secretKey) {
        params.put("apiKey", apiKey);
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /** Starts Android's TextToSpeech; 0 when it could be created, else ERROR_NOT_INIT. */
    public synchronized int initTts(TtsMode mode) {
        // The TtsMode argument is ignored, and Android's engine does all speech. The Baidu SDK
        // picks online, offline or mixed synthesis by this mode.
        if (context == null) {
            return ERROR_NOT_INIT;
        }
        if (tts == null) {
            tts = new TextToSpeech(context, status -> {
                if (status == TextToSpeech.SUCCESS && tts != null) {
                    tts.setLanguage(Locale.CHINA);
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String id) {
                    SpeechSynthesizerListener l = listener;
                    if (l != null) {
                        l.onSynthesizeStart(id);
                        l.onSpeechStart(id);
                    }
                }

                @Override
                public void onDone(String id) {
                    SpeechSynthesizerListener l = listener;
                    if (l != null) {
                        l.onSynthesizeFinish(id);
                        l.onSpeechFinish(id);
                    }
                }

                @Override
                public void onError(String id) {
                    SpeechSynthesizerListener l = listener;
                    if (l != null) {
                        l.onError(id, new SpeechError(-2, "TextToSpeech error"));
                    }
                }
            });
        }
        return 0;
    }

    public synchronized int speak(String text) {
        if (tts == null) {
            if (listener != null) {
                listener.onError(null, new SpeechError(ERROR_NOT_INIT, "not initialised"));
            }
            return ERROR_NOT_INIT;
        }
        String id = String.valueOf(utteranceCount++);
        Bundle b = new Bundle();
        // Volume is the only parameter applied. Speaker, speed and pitch are stored by setParam
        // but never reach TextToSpeech, whereas the Baidu SDK applies them.
        String vol = params.get(PARAM_VOLUME);
        if (vol != null) {
            try {
                b.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(vol) / 15f);
            } catch (NumberFormatException ignored) {
            }
        }
        return tts.speak(text, TextToSpeech.QUEUE_ADD, b, id) == TextToSpeech.SUCCESS ? 0 : -3;
    }

    public synchronized int stop() {
        return tts == null ? ERROR_NOT_INIT : (tts.stop() == TextToSpeech.SUCCESS ? 0 : -3);
    }

    /**
     * Pausing stops speech and drops the queue, and resume() restarts nothing. The Baidu SDK
     * resumes the paused speech.
     */
    public int pause() {
        return stop();
    }

    public int resume() {
        return tts == null ? ERROR_NOT_INIT : 0;
    }

    public synchronized int release() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        return 0;
    }
}
