/*
 * Holds the image URL returned after a face photo upload.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

data class FaceUrl(val imgUrl: String = "")
