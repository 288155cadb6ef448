/*
 * Loads an image from a URL into an ImageView through Picasso, building the request from the
 * flags. A null or empty URL loads nothing and leaves the view as it is.
 */
package com.fennotra.news.mixin

import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.fennotra.news.R

object ImageInteractor {
  fun setImage(
    url: String?,
    into: ImageView,
    centerCrop: Boolean = false,
    rounded: Boolean = false,
    fit: Boolean = false,
    withGrayPlaceholder: Boolean = false,
  ) {
    if (url.isNullOrEmpty().not()) {
      var request = Picasso.get().load(url)
      if (centerCrop)
        request = request.fit().centerCrop()
      if (rounded)
        request = request.transform(CircleTransform())
      if (fit)
        request = request.fit()
      // The gray placeholder is rounded only when the image itself is rounded.
      if (withGrayPlaceholder && rounded)
        request.placeholder(R.drawable.gray_rounded)
      if (withGrayPlaceholder && !rounded)
        request.placeholder(R.color.gray)
      request.error(R.drawable.btn_material_with_border_and_background_gray).into(into)
    }
  }
}
