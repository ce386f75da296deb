package app.rooms.messagethread

import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.floor

object RandomIds {
    /**
     * Not secure random, unlike the counter.
     */
    val seedA = (floor(Math.random() * 0xFFFFFF)).toInt()
    val seedB = (floor(Math.random() * 0x7FFF)).toInt()
    /**
     * The counter starts at an unpredictable value, which may be negative.
     */
    val counter: AtomicInteger = AtomicInteger(SecureRandom().nextInt())

    /** A 24-hex-character id laid out like a BSON ObjectId (seconds, seedA, seedB, counter). */
    fun nextRandomId(): String = String.format(
        Locale.ROOT, "%08x%06x%04x%06x",
        (System.currentTimeMillis() / 1000).toInt(), seedA, seedB, counter.getAndIncrement() and 0xFFFFFF
    )
}
