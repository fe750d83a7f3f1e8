package app.jvm

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Kotlin's Int::class can stand for the primitive int class; this returns the boxed wrapper such
 * as Integer instead. Classes that are not primitive pass through unchanged.
 */
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() = (this as ClassBasedDeclarationContainer).jClass.let { jClass ->
        if (jClass.isPrimitive) {
            when (jClass.name) {
                "boolean" -> java.lang.Boolean::class.java
                "char" -> java.lang.Character::class.java
                "byte" -> java.lang.Byte::class.java
                "short" -> java.lang.Short::class.java
                "int" -> java.lang.Integer::class.java
                "float" -> java.lang.Float::class.java
                "long" -> java.lang.Long::class.java
                "double" -> java.lang.Double::class.java
                "void" -> java.lang.Void::class.java
                else -> jClass
            } as Class<T>
        } else {
            jClass as Class<T>
        }
    }
