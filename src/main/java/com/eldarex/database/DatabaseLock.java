package com.eldarex.database;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock shared by the whole process through the enum constant.
 */
public enum  DatabaseLock {
    INSTANCE; // single shared instance holding the lock

    public final ReentrantLock lock = new ReentrantLock();
}
