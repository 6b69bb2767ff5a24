package di.providers;

import h.a.a_2;

public final class InstanceProvider<T> implements a_2 {
    public final T value;

    public InstanceProvider(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }

}
