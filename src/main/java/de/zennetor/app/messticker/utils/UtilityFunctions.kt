package de.zennetor.app.messticker.utils

import java.util.Date

import kotlin.math.pow

import org.joda.time.DateTime

/**
 * true if the string is null or contains only whitespace
 */
fun String?.isEmpty(): Boolean {
    return this == null || this.trim().length == 0
}


/**
 * enables the transformation of a Date into a DateTime in kotlin dot-notation
 */
fun Date.toDateTime(): DateTime {
    return org.joda.time.DateTime(this)
}

/**
 * Expects six hex digits without '#', else this throws. Example: "FF8000" gives 0xFFFF8000. Alpha
 * is always fully opaque.
 */
fun getColor(colorString: String): Int {
    val redValue: Int = colorString.substring(0, 2).toInt(16)
    val greenValue: Int = colorString.substring(2, 4).toInt(16)
    val blueValue: Int = colorString.substring(4, 6).toInt(16)
    return -0x1000000 or redValue.and(0xFF).shl(16) or greenValue.and(0xFF).shl(8) or blueValue.and(0xFF)
}

@JvmName("getColorOf")
fun String.getColor(): Int = getColor(this)

@JvmName("getTextColorForToolbarColorOf")
fun Int.getTextColorForToolbarColor(): Int = getTextColorForToolbarColor(this)

@JvmName("getDarkerColorOf")
fun Int.getDarkerColor(): Int = getDarkerColor(this)

/**
 * chooses black or white text depending on the relative luminance of the given color
 */
fun getTextColorForToolbarColor(color: Int): Int {
    // Luminance above 0.179 gets black text, otherwise white. Example: white has luminance 1.0, so
    // it gets black text.
    return if (0.2126 * getCorrectedColorValue(color.shr(16).and(0xFF))
            + 0.7152 * getCorrectedColorValue(color.shr(8)
                    .and(0xFF))
            + 0.0722 * getCorrectedColorValue(color
            .and(0xFF)) > 0.179) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
}

/**
 * linearizes a single color channel value for the luminance calculation
 */
fun getCorrectedColorValue(singleColorChannelValue: Int): Double {
    val normalizedChannelValue = singleColorChannelValue / 255.0
    // This is sRGB linearization. Example: 128 gives 0.502, then ((0.502+0.055)/1.055)^2.4 ≈
    // 0.216.
    return if (normalizedChannelValue <= 0.03928) normalizedChannelValue / 12.92
    else ((normalizedChannelValue + 0.055) / 1.055).pow(2.4)
}

/**
 * The block runs only when the receiver is null. Nothing is returned for chaining.
 */
fun Any?.onNull(block: () -> Unit) {
    if(this == null) {
        block()
    }
}

fun getDarkerColor(color: Int): Int {
    val alpha = color.shr(24).and(0xFF)
    val redValue = color.shr(16).and(0xFF)
    val greenValue = color.shr(8).and(0xFF)
    val blueValue = color.and(0xFF)
    // Each channel is scaled by 0.8 and truncated, and alpha is kept. Example: red 200 becomes
    // 160.
    return alpha.shl(24) or redValue.times(0.8f).toInt().shl(16) or greenValue.times(0.8f).toInt().shl(8) or
            blueValue.times(0.8f).toInt()
}
