package com.sk89q.worldguard.protection.databases;

/** Stand-in for WorldGuard's older error on saving regions. */
public class ProtectionDatabaseException extends Exception {
	public ProtectionDatabaseException(Throwable cause) {
		super(cause);
	}
}
