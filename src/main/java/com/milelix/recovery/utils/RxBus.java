/*
 * Gives the whole process one shared event stream: post feeds events into a serialized
 * PublishSubject, and toObservable filters them by class, so a subscriber sees only events posted
 * after it subscribes.
 */
package com.milelix.recovery.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus: every posted object reaches the subscribers of its type.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    /**
     * Serializing the subject lets post be called from several threads at once.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
