package com.quavolio.evsato.service.smartkeywe.data;

/**
 * One location fix recorded while a door's exit is being confirmed: how far from the door it was
 * and when. SmartEvsaToProcess counts a door's fixes beyond its radius to confirm the exit.
 */
public class EgressData {
	private long doorId;					// 도어아이디
	private String doorName;				// 도어이름
	private float distance;					// 도어까지 거리(m)
	private long time;						// 위치 시각(ms)

	public EgressData(long doorId, String doorName, float distance, long time) {
		this.doorId = doorId;
		this.doorName = doorName;
		this.distance = distance;
		this.time = time;
	}

	public long getDoorId() {
		return doorId;
	}

	public String getDoorName() {
		return doorName;
	}

	public float getDistance() {
		return distance;
	}

	public long getTime() {
		return time;
	}
}
