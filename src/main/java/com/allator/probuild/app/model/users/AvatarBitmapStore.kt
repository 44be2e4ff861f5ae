/*
 * Pairs an avatar bitmap with the storage generation it was loaded for.
 */
package com.allator.probuild.app.model.users

import android.graphics.Bitmap

data class AvatarBitmapStore(val bitmap: Bitmap, val generation: String?)
