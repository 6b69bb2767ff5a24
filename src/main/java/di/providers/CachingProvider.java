/*
 * Wraps a Provider so its get runs at most once per successful call and later calls return the
 * cached result, using double-checked locking on this object with volatile fields. UNINITIALIZED
 * marks an empty cache, so a null result can be cached too.
 */
package di.providers;

import javax.inject.Provider;

public final class CachingProvider<T> implements Provider<T> {

    public static final Object UNINITIALIZED = new Object();

    public volatile Provider<T> provider;
    public volatile Object value = UNINITIALIZED;

    public CachingProvider(Provider<T> provider) {
        this.provider = provider;
    }

    @Override
    public T get() {
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    // If the delegate's get re-entered this provider and already stored a value, a
                    // different second result throws; an identical one is accepted.
                    checkResult(value, result);
                    value = result;

                    // The delegate is no longer needed once the value is cached.
                    provider = null;
                }
            }
        }
        //noinspection unchecked
        return (T) result;
    }

    public static Object checkResult(Object currentValue, Object newValue) {
        if (currentValue != UNINITIALIZED && currentValue != newValue) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + currentValue + " & " + newValue + ". This is likely "
                    + "due to a circular dependency.");
        }
        return newValue;
    }

}
