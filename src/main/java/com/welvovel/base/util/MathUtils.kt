/*
 * Exact decimal division: div(5, 2.0, 0) gives 3.0, div(1, 3.0, 2) gives 0.33, and a zero divisor
 * throws ArithmeticException.
 */
package com.welvovel.base.util

import java.math.BigDecimal
import java.math.RoundingMode

object MathUtils {
    /** value / divisor, rounded half up to scale decimal places. */
    fun div(value: Int, divisor: Double, scale: Int): Double =
        BigDecimal(value).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).toDouble()
}
