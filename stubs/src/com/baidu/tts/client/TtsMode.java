// Stand-in for the Baidu TTS SDK's TtsMode (com.baidu.tts, not served by a registry).
package com.baidu.tts.client;

public enum TtsMode {
	MIX
}
