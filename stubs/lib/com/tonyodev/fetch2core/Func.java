// Stand-in for Fetch2 (not served): the callback type of Fetch's asynchronous calls.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
