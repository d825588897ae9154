package com.sk89q.worldguard.protection.managers.storage;

import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;

/** Stand-in for WorldGuard's error on saving regions; it extends the older one, so that a catch of either takes it. */
public class StorageException extends ProtectionDatabaseException {
	public StorageException(Throwable cause) {
		super(cause);
	}
}
