// Stand-in for Baidu TTS SDK com.baidu.tts.client.TtsMode (the Baidu SDK is served by no registry).
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
