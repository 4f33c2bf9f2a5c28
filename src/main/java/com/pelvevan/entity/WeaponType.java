package com.pelvevan.entity;

/**
 * Integer gun kinds for Car.weaponType and Bullet.kind, compared with ==.
 */
public final class WeaponType {
	public static final int MACHINE_GUN = 1;
	public static final int ROCKET = 2;
	public static final int SHOTGUN = 3;
}
