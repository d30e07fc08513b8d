// Stand-in for the host platform's transaction handle: the outermost one notes the store and puts it back on rollback.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private final TXHandle joined;

    private final Map<String, ?> snapshot;

    private boolean rollback;

    TXHandle(TXHandle joined) {
        this.joined = joined;
        this.snapshot = joined == null ? HRBaseServiceHelper.copyStore() : null;
        OPEN.get().push(this);
    }

    static TXHandle current() {
        return OPEN.get().peek();
    }

    TXHandle root() {
        return joined == null ? this : joined;
    }

    public void markRollback() {
        root().rollback = true;
    }

    @Override
    public void close() {
        OPEN.get().remove(this);
        if (joined == null && rollback) {
            HRBaseServiceHelper.restoreStore(snapshot);
        }
    }
}
