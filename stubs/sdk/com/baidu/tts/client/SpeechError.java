// Stand-in for Baidu TTS SDK com.baidu.tts.client.SpeechError (the Baidu SDK is served by no registry).
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "(" + code + ")" + description;
    }
}
