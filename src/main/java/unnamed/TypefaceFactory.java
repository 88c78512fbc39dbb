/*
 * Builds a Typeface from a single font family by reflectively calling Typeface's non-public
 * createFromFamiliesWithDefault. It passes "sans-serif" as the fallback name and -1 for both int
 * arguments.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class TypefaceFactory extends TypefaceBase {

    @Override
    public final Typeface createTypeface(Object family) {
        try {
            // The one-element array has the family class as its runtime type, so it matches the
            // reflected parameter.
            final Object familyArray = Array.newInstance(familyClass, 1);
            Array.set(familyArray, 0, family);
            return (Typeface) createFromFamiliesMethod.invoke(null, familyArray, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Method getCreateFromFamiliesMethod(Class<?> familyClass) throws NoSuchMethodException {
        final Object familyArray = Array.newInstance(familyClass, 1);
        // The parameter type is taken from an array instance, because the family type is known
        // only as a Class. setAccessible is needed because the method is not public.
        final Method m = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", familyArray.getClass(), String.class, int.class, int.class);
        m.setAccessible(true);
        return m;
    }
}
