// Stand-in for the host platform's transactions over the in-memory store.
package kd.bos.db.tx;

public class TX {

    /**
     * Joins the transaction already open on this thread, or begins one.
     */
    public static TXHandle required() {
        TXHandle current = TXHandle.current();
        return current == null ? new TXHandle(null) : new TXHandle(current.root());
    }

    /**
     * Always begins a transaction of its own.
     */
    public static TXHandle requiresNew() {
        return new TXHandle(null);
    }
}
