package com.bravevan.library.model;

/**
 * Output channel of a speaker. The declaration position is the code sent as DesiredChannel and
 * read back as CurrentChannel, so the order must not change.
 */
public enum WiimuBoxChannel {
	/** 0: both channels. */
	STEREO,
	/** 1: left channel only. */
	LEFT,
	/** 2: right channel only. */
	RIGHT
}
