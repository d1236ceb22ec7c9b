/*
 * Identifies the supported music apps by fixed integers. FromInteger turns the integer app types
 * passed in from Unity into constants, with UNKNOWN as the fallback.
 */
package com.garnonex.nfreesimple;

public enum NFreeMusicType {
	MUSIC_MELON(1),		// 멜론 
	MUSIC_BUGS(2),		// 벅스
	MUSIC_GENIE(3),		// 지니
	UNKNOWN(99999999);	// 알 수 없음
	
	private int mValue;
	
	NFreeMusicType(int value) {
		this.mValue = value;
	}
	
	public int get() {
		return this.mValue;
	}

	public static NFreeMusicType FromInteger(int n) {
		for (NFreeMusicType type : NFreeMusicType.values()) {
			if (type.get() == n) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
