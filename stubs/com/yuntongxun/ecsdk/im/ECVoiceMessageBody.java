/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): a voice body made from a
 * recorded file and its length in seconds.
 */
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {

	public ECVoiceMessageBody(File file, int duration) {
		setLocalUrl(file.getAbsolutePath());
	}
}
