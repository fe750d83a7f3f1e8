/*
 * Checks two JVM behaviours: javaObjectType gives the boxed class for primitive types and the
 * class itself otherwise, and collectionToArray builds its array from what a collection iterates,
 * not from its reported size. The assertions match the Collection.toArray(T[]) rules on reusing,
 * growing and ending the caller's array.
 */
package app.jvm

import app.jvm.internal.collectionToArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class JvmTest {
    /** Reports a size of its own, apart from what it iterates, as a collection changing meanwhile would. */
    private class Reported(private val items: List<Any?>, override val size: Int) : AbstractCollection<Any?>() {
        override fun iterator() = items.iterator()
    }

    @Test
    fun javaObjectTypeBoxesPrimitivesOnly() {
        assertSame(java.lang.Integer::class.java, Int::class.javaObjectType)
        assertSame(java.lang.Boolean::class.java, Boolean::class.javaObjectType)
        assertSame(java.lang.Character::class.java, Char::class.javaObjectType)
        assertSame(java.lang.Double::class.java, Double::class.javaObjectType)
        assertSame(String::class.java, String::class.javaObjectType)
    }

    @Test
    fun collectionToArrayGivesWhatWasIterated() {
        // A reported size of 5 with two items gives two slots, and a size of 1 with three items
        // still gives three.
        assertArrayEquals(arrayOf<Any?>(1, 2), collectionToArray(Reported(listOf(1, 2), 5)))
        assertArrayEquals(arrayOf<Any?>(1, 2, 3), collectionToArray(Reported(listOf(1, 2, 3), 1)))
        assertArrayEquals(arrayOf<Any?>(), collectionToArray(Reported(listOf(), 0)))

        @Suppress("UNCHECKED_CAST")
        val small = arrayOfNulls<String>(1) as Array<Any?>
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), collectionToArray(Reported(listOf("a", "b", "c"), 2), small))
        assertArrayEquals(arrayOf<Any?>("a"), collectionToArray(Reported(listOf("a"), 3), small))
    }

    @Test
    fun collectionToArrayUsesTheCallersArray() {
        val large = arrayOf<Any?>("x", "x", "x", "x")
        assertSame(large, collectionToArray(listOf("a", "b"), large))
        // Index 2 is nulled to mark where the items end; index 3 keeps its x.
        assertArrayEquals(arrayOf<Any?>("a", "b", null, "x"), large)

        @Suppress("UNCHECKED_CAST")
        val small = arrayOfNulls<String>(1) as Array<Any?>
        val result = collectionToArray(listOf("a", "b"), small)
        // The grown array keeps the String[] component type of the array passed in.
        assertSame(Array<String>::class.java, result.javaClass)
        assertArrayEquals(arrayOf<Any?>("a", "b"), result)

        assertThrows(NullPointerException::class.java) { collectionToArray(listOf("a"), null) }
    }
}
