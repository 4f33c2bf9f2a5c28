package com.pelvevan.gungame;

public final class BodyData {
	public byte	type;
	public byte	team;
	/**
	 * Set by the contact listener when this body's team changes; nothing here clears it.
	 */
	public boolean collided = false;

	public BodyData (byte type) {
		this.type = type;
	}

	// The second argument is ignored; bodies built this way are always of type 1.
	public BodyData (byte team, byte type) {
		this.type = 1;
		this.team = team;
	}
}
