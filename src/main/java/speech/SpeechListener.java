/*
 * Implements the synthesizer listener with empty bodies, so a subclass overrides only the
 * callbacks it uses and the others ignore their events.
 */
package speech;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

/** A synthesizer listener whose callbacks all do nothing; callers override what they need. */
public class SpeechListener implements SpeechSynthesizerListener {
    @Override
    public void onSynthesizeStart(String utteranceId) {
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
    }

    /**
     * Errors are dropped here as well, so a subclass that must report failures has to override
     * onError.
     */
    @Override
    public void onError(String utteranceId, SpeechError error) {
    }
}
