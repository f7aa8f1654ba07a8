package speech;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import app.common.toast.SmartLinkApplication;

/** Hands out the app's speech synthesizer, set up with the app context and the caller's listener. */
public class SpeechManager {
    private static final SpeechManager INSTANCE = new SpeechManager();

    public static SpeechManager getInstance() {
        return INSTANCE;
    }

    public SpeechSynthesizer initSynthesizer(TtsMode mode, SpeechListener listener) {
        SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(SmartLinkApplication.current());
        synthesizer.setSpeechSynthesizerListener(listener);
        synthesizer.initTts(mode);
        return synthesizer;
    }
}
