/*
 * Copies a collection's elements into an array, either a fresh Array<Any?> or an array of the
 * caller's type. Both overloads use size only as a first guess and rely on the iterator. If the
 * collection grows while it is being read, the array is enlarged by about half; if it shrinks, the
 * result is trimmed to the elements actually read.
 */
package app.jvm.internal

import java.util.Arrays
import java.lang.reflect.Array as ReflectArray

private val EMPTY_ARRAY = emptyArray<Any?>()

private const val MAX_SIZE = Int.MAX_VALUE - 2

public fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any?>(size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // The collection grew while iterating: enlarge by about half
                    var newSize = (i * 3 + 1) ushr 1
                    // Example: i = 10 gives 31 ushr 1 = 15. The unsigned shift gives the right
                    // value while 3*i+1 fits in 32 unsigned bits. Beyond that the value wraps to
                    // at most i, so the size is capped at MAX_SIZE, or the call fails once i has
                    // already reached that cap.
                    if (newSize <= i) {
                        if (i >= MAX_SIZE) {
                            throw OutOfMemoryError()
                        }
                        newSize = MAX_SIZE
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    return Arrays.copyOf(result, i)
                }
            }
        }
    }
    return EMPTY_ARRAY
}

public fun collectionToArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) {
        throw NullPointerException()
    }
    val size = collection.size
    if (size == 0) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    @Suppress("UNCHECKED_CAST")
    var result: Array<Any?> = if (size <= array.size) {
        array
    } else {
        // The new array has the caller's component type, so passing a String array yields a String
        // array.
        ReflectArray.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // The collection grew while iterating: enlarge by about half
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= MAX_SIZE) {
                    throw OutOfMemoryError()
                }
                newSize = MAX_SIZE
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            // Example: with a caller's array of length 5 and three elements, slots 0 to 2 are
            // filled, slot 3 is set to null and slot 4 is left untouched.
            if (result === array) {
                // Mark the end of the elements in the caller's array
                array[i] = null
                return array
            }
            return Arrays.copyOf(result, i)
        }
    }
}
