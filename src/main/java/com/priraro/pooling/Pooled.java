package com.priraro.pooling;

import com.priraro.common.SimpleReferenceWriteable;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

/**
 * A pool of some other type of service provider (e.g. connection pool)
 * whose concurrency limiting we want to exploit.  Holds only soft
 * references to the actual instances, fetching new ones when cleared.
 * Just an easier more logical way to use semaphores.
 */
public abstract class Pooled<T, A> {

    /**
     * Slot i is guarded by semaphore i with one permit, so each instance serves one caller at a
     * time. Soft references let the collector clear idle instances; fetch rebuilds them on next
     * use.
     */
    private final List<SimpleReferenceWriteable<Reference<T>>> pool;
    private final List<Semaphore> semaphore;
    private final Random random = new Random();

    protected Pooled(final int size) {
        // The assert only runs with assertions enabled; a size of 0 makes random.nextInt throw
        // once the scan finds no slot.
        assert size > 0;
        pool = new ArrayList<SimpleReferenceWriteable<Reference<T>>>(size);
        for (int i = 0; i < size; i++) {
            pool.add(new SimpleReferenceWriteable<Reference<T>>());
        }
        semaphore = new ArrayList<Semaphore>(size);
        for (int i = 0; i < size; i++) {
            semaphore.add(new Semaphore(1));
        }
    }

    public void run(final RunnableWith<T, A> runnable, final A arg) throws ExecutionException {
        T v = null;
        // loop and attempt to get a semaphore
        for (int i = 0; i < pool.size(); i++) {
            final Semaphore permit = semaphore.get(i);
            // tryAcquire never blocks; slots are tried in order, so low slots are reused first.
            if (permit.tryAcquire()) {
                final SimpleReferenceWriteable<Reference<T>> ref = pool.get(i);
                synchronized (ref) { // reclaim
                    // The outer get is null before first use, the inner one after the collector
                    // clears the instance.
                    v = (null != ref.get()) ? ref.get().get() : null;
                    try {
                        if (null == v) {
                            v = fetch();
                            // If fetch throws, the slot stays empty, the error is wrapped, and
                            // finally still releases the permit.
                            ref.set(new SoftReference<T>(v));
                        }
                        runnable.with(v, arg);
                        return;
                    } catch (Throwable e) {
                        // run wraps every Throwable, including Errors; call wraps only Exception,
                        // so Errors escape it unwrapped.
                        throw new ExecutionException(e);
                    } finally {
                        permit.release();
                    }
                }
            }
        }
        // here all semaphores are being used at the moment.
        // randomly select an acquisition and wait for availability
        final int i = random.nextInt(pool.size());
        // Every permit is busy; a random slot spreads waiters, which block on it even if another
        // slot frees sooner.
        final Semaphore permit = semaphore.get(i);
        // Interrupts are ignored while waiting; the thread's interrupt status is kept.
        permit.acquireUninterruptibly();
        final SimpleReferenceWriteable<Reference<T>> ref = pool.get(i);
        synchronized (ref) {
            v = (null != ref.get()) ? ref.get().get() : null;
            try {
                if (null == v) {
                    v = fetch();
                    ref.set(new SoftReference<T>(v));
                }
                runnable.with(v, arg);
            } catch (Throwable e) {
                throw new ExecutionException(e);
            } finally {
                permit.release();
            }
        }
    }

    public <V> V call(final CallableWith<T, V, A> callable, final A arg) throws ExecutionException {
        T v = null;
        // loop and attempt to get a semaphore
        for (int i = 0; i < pool.size(); i++) {
            final Semaphore permit = semaphore.get(i);
            if (permit.tryAcquire()) {
                final SimpleReferenceWriteable<Reference<T>> ref = pool.get(i);
                synchronized (ref) { // reclaim
                    v = (null != ref.get()) ? ref.get().get() : null;
                    try {
                        if (null == v) {
                            v = fetch();
                            ref.set(new SoftReference<T>(v));
                        }
                        return callable.with(v, arg);
                    } catch (Exception e) {
                        throw new ExecutionException(e);
                    } finally {
                        permit.release();
                    }
                }
            }
        }
        // here all semaphores are being used at the moment.
        // randomly select an acquisition and wait for availability
        final int i = random.nextInt(pool.size());
        final Semaphore permit = semaphore.get(i);
        permit.acquireUninterruptibly();
        final SimpleReferenceWriteable<Reference<T>> ref = pool.get(i);
        synchronized (ref) {
            v = (null != ref.get()) ? ref.get().get() : null;
            try {
                if (null == v) {
                    v = fetch();
                    ref.set(new SoftReference<T>(v));
                }
                return callable.with(v, arg);
            } catch (Exception e) {
                throw new ExecutionException(e);
            } finally {
                permit.release();
            }
        }
    }

    /**
     * Builds a new instance of the service.
     *
     * @return the service
     * @throws Exception if something goes wonky
     */
    public abstract T fetch() throws Exception;

    public static interface RunnableWith<V, A> {

        void with(V provider, A arg) throws Exception;
    }

    public static interface CallableWith<P, R, A> {

        R with(P provider, A arg) throws Exception;
    }
}
