package app.rooms.messagethread

import java.security.SecureRandom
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
}
