/*
 * Splits the photo of an open book into its two pages: the picture is cut in half across its
 * longer side, so a portrait shot of a book held sideways gives the upper and the lower page.
 */
package signature.fragments.bookMode

import android.graphics.Bitmap

class DivideUtils {

    /** The two halves of [bitmap]: [0] the upper (or left) half, [1] the lower (or right) half. */
    fun splitBitmap(bitmap: Bitmap): Array<Bitmap> {
        return if (bitmap.height >= bitmap.width) {
            val half = bitmap.height / 2
            arrayOf(
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, half),
                Bitmap.createBitmap(bitmap, 0, half, bitmap.width, bitmap.height - half)
            )
        } else {
            val half = bitmap.width / 2
            arrayOf(
                Bitmap.createBitmap(bitmap, 0, 0, half, bitmap.height),
                Bitmap.createBitmap(bitmap, half, 0, bitmap.width - half, bitmap.height)
            )
        }
    }
}
