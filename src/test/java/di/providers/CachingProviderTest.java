/*
 * Checks that CachingProvider calls its wrapped Provider only once and hands back that same object
 * on every later get.
 */
package di.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.inject.Provider;

import org.junit.Test;

public class CachingProviderTest {

    @Test
    public void asksItsDelegateOnce() {
        // A one-element array lets the anonymous Provider count its calls, since a local it
        // captures must be effectively final.
        final int[] calls = {0};
        CachingProvider<Object> provider = new CachingProvider<>(new Provider<Object>() {
            @Override
            public Object get() {
                calls[0]++;
                return new Object();
            }
        });
        Object first = provider.get();
        assertSame(first, provider.get());
        assertSame(first, provider.get());
        assertEquals(1, calls[0]);
    }
}
