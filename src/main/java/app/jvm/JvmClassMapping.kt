package app.jvm

import java.lang.Boolean as JavaBoolean
import java.lang.Character as JavaCharacter
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Integer as JavaInteger
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble
import java.lang.Void as JavaVoid
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Kotlin's Int::class can stand for the primitive int class; this returns the boxed wrapper such
 * as Integer instead. Classes that are not primitive pass through unchanged. The wrappers are
 * imported under aliases: inside this getter a bare `java` means the receiver's `java` property.
 */
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() = (this as ClassBasedDeclarationContainer).jClass.let { jClass ->
        if (jClass.isPrimitive) {
            when (jClass.name) {
                "boolean" -> JavaBoolean::class.java
                "char" -> JavaCharacter::class.java
                "byte" -> JavaByte::class.java
                "short" -> JavaShort::class.java
                "int" -> JavaInteger::class.java
                "float" -> JavaFloat::class.java
                "long" -> JavaLong::class.java
                "double" -> JavaDouble::class.java
                "void" -> JavaVoid::class.java
                else -> jClass
            } as Class<T>
        } else {
            jClass as Class<T>
        }
    }
