/*
 * Provider that returns the value given at construction on every get, without creating anything.
 */
package di.providers;

import javax.inject.Provider;

public final class InstanceProvider<T> implements Provider {
    public final T value;

    public InstanceProvider(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }

}
