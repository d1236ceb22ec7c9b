/*
 * Result codes reported to Unity. Each holds a fixed integer, and FromInteger maps an integer back
 * to its constant, falling back to UNKNOWN.
 */
package com.garnonex.nfreesimple;

public enum NFreeMusicResult {
	SUCCESS(0),						// 성공
	PLAY_STARTED(1),				// 플레이 시작 
	PLAY_ENDED(2),					// 플레이 종료 
	MUSIC_APP_NOT_INSTALLED(3),		// 음악앱이 설치 되지 않음 
	URI_PARSING_FAIL(99),			// URI 파싱 실패
	UNKNOWN(99999999);			// 알수없음 
	
	private int mValue;
	
	NFreeMusicResult(int value) {
		this.mValue = value;
	}
	
	public int get() {
		return this.mValue;
	}

	/**
	 * A linear scan over values() returns the first match, so an integer with no match, such as 4,
	 * yields UNKNOWN.
	 */
	public static NFreeMusicResult FromInteger(int n) {
		for (NFreeMusicResult type : NFreeMusicResult.values()) {
			if (type.get() == n) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
