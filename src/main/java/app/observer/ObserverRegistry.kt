/*
 * Adds Observer2 listeners to a list that the subclass supplies, skipping any that count as
 * duplicates.
 */
package app.observer

import app.indicator.Observer2

abstract class ObserverRegistry {
    protected abstract val listeners: ArrayList<Observer2>
    fun addObserver(observer: Observer2) {
        // A duplicate has the same runtime class and the same hashCode, and equals is not used;
        // removal below does use equals.
        var shouldAdd = listeners.none { it.javaClass == observer.javaClass && it.hashCode() == observer.hashCode() }
        if (shouldAdd) {
            listeners.add(observer)
        }
    }

    // 移除监听器
    fun removeObserver(observer: Observer2) {
        listeners.remove(observer)
    }
}
