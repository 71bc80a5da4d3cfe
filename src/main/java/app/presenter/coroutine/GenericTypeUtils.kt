package app.presenter.coroutine

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object GenericTypeUtils {
    /**
     * Walks up the superclass chain and returns the first type argument assignable to targetClass,
     * or null. For class A : Base<String, Foo>, a target of Foo gives Foo.
     */
    fun findGenericArgumentClass(cls: Class<*>, targetClass: Class<*>): Class<*>? {
        var result: Class<*>?

        var type = cls.genericSuperclass

        while (null != type) {
            if (type is ParameterizedType) {
                val actualTypeArguments = type.actualTypeArguments
                if (actualTypeArguments != null && actualTypeArguments.size > 0) {
                    result = null
                    for (typeArgument in actualTypeArguments) {
                        // Type variables and parameterized arguments such as List<X> are not Class
                        // instances, so they are skipped.
                        if (typeArgument is Class<*>) {
                            if (targetClass.isAssignableFrom(typeArgument)) {
                                result = typeArgument
                                break
                            }
                        }
                    }

                    if (null != result) {
                        return result
                    }
                }
            }

            // A parameterized superclass is not a Class, so the walk goes on through its raw type.
            type = if (type is Class<*>) {//not found
                type.genericSuperclass
            } else if (type is ParameterizedType) {
                (type.rawType as Class<*>).genericSuperclass
            } else {
                null
            }
        }

        return null
    }
}
