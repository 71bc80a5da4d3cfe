/*
 * Thread named dmT- plus a shared counter from 1: dmT-1, dmT-2.
 */
package app.util.thread

import java.util.concurrent.atomic.AtomicInteger

class NamedThread(target: Runnable) :
    Thread(target, "dmT-" + threadCounter.getAndIncrement()) {

    companion object {
        private val threadCounter = AtomicInteger(1)
    }
}
