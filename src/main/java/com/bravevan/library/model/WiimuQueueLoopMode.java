package com.bravevan.library.model;

/**
 * Loop modes of the speaker's play queue. The declaration position is the code the speaker uses
 * in SetQueueLoopMode/GetQueueLoopMode (0 to 4), so the order must not change.
 */
public enum WiimuQueueLoopMode {
	/** 0: repeat the whole queue. */
	LOOP_ALL,
	/** 1: repeat the current track. */
	LOOP_ONCE,
	/** 2: shuffle and repeat. */
	SHUFFLE_LOOP,
	/** 3: shuffle without repeat. */
	SHUFFLE_ONCE,
	/** 4: play in order once. */
	SEQUENCE_NO_LOOP
}
