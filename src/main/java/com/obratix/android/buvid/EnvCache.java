/*
 * Holds the BuvidInfo read once from shared storage and serves its two IDs under a read-write
 * lock. The first init triggers the load, and after that loaded stays true. A failed read is
 * therefore not retried, and both getters then return empty strings.
 */
package com.obratix.android.buvid;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EnvCache {
	private static ReadWriteLock lock = new ReentrantReadWriteLock();
	private static final AtomicBoolean loaded = new AtomicBoolean(false);
	private static BuvidInfo env = new BuvidInfo();
	private static boolean hasEnv = false;

	public static void init() {
		ensureLoaded();
	}

	public static String getBuvid() {
		lock.readLock().lock();
		try {
			if (env == null) {
				return "";
			}
			return env.buvid;
		} finally {
			lock.readLock().unlock();
		}
	}

	public static String getBuvid2() {
		lock.readLock().lock();
		try {
			if (env == null) {
				return "";
			}
			return env.buvid2;
		} finally {
			lock.readLock().unlock();
		}
	}

	private static void ensureLoaded() {
		if (loaded.get()) {
			return;
		}
		load();
	}

	private static void load() {
		if (loaded.get()) {
			return;
		}
		// The files are read before the write lock is taken, so readers are not blocked while
		// storage is searched.
		BuvidInfo info = PublicEnvLoader.loadEnvironment();
		lock.writeLock().lock();
		try {
			if (info != null) {
				env = info;
				hasEnv = true;
			} else {
				// A null env is what makes getBuvid and getBuvid2 return empty strings.
				env = null;
				hasEnv = false;
			}
			loaded.set(true);
		} finally {
			lock.writeLock().unlock();
		}
	}
}
