package app.observer

/**
 * A listener kept by an [ObserverRegistry].
 */
interface Observer2
