// Stand-in for the host platform's distributed lock: an in-process lock table.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLock {

    private static final Map<String, DLock> HOLDERS = new ConcurrentHashMap<>();

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /**
     * A key that another DLock holds is refused at once, whatever the thread.
     */
    public boolean tryLock(long waitMillis) {
        return HOLDERS.putIfAbsent(key, this) == null || HOLDERS.get(key) == this;
    }

    public void unlock() {
        HOLDERS.remove(key, this);
    }
}
