/*
 * Reads the generic type arguments of a class through reflection and turns a Type back into a
 * Class.
 */
package core.io.helper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectionHelper {
    /**
     * Type arguments of the object's generic superclass, null when it has none.
     */
    public static Type[] getParameterizedTypes(Object object) {
        Type superclass = object.getClass().getGenericSuperclass();
        // Only the direct superclass counts. For example, class X extends Base<String> gives
        // [String], while a non-generic superclass yields null.
        if (!(superclass instanceof ParameterizedType)) {
            return null;
        }
        return ((ParameterizedType) superclass).getActualTypeArguments();
    }

    public static Class<?> getClass(Type type) throws ClassNotFoundException {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        return Class.forName(type.getTypeName());
    }
}
