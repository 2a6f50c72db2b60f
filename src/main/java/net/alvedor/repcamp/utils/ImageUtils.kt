/*
 * Loads images into ImageViews with Picasso and saves a remote image to a file. For user images,
 * loadImage picks a file, URL, drawable id or defaultImg as the source, passes BitmapUtils to
 * transform, and takes its placeholder and error image from setCircularImage. Other images use
 * defaultImg directly. saveImage gives Picasso a Target that writes the loaded bitmap as a PNG.
 */
package net.alvedor.repcamp.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import net.alvedor.repcamp.R

object ImageUtils {

    fun loadImage(
        context: Context,
        url: String,
        defaultImg: Int,
        imageView: ImageView,
        isUser: Boolean = false,
        isFile: Boolean = false,
        imageAsDrawable : Int? = null,
    ) {

        // User images check isFile before url, so with isFile true an empty url still goes to
        // File(url), unlike the non-user branch, which checks url.isEmpty() first.
        if (isUser) {
            if (isFile) {
                Picasso.with(context).load(File(url))
                    .placeholder(setCircularImage(context, defaultImg))
                    .error(setCircularImage(context, defaultImg))
                    .transform(BitmapUtils)
                    .into(imageView)
            } else {
                // For non-file user images, a non-empty url wins, then imageAsDrawable, then
                // defaultImg itself, so imageAsDrawable is ignored whenever url is non-empty.
                if (url.isNotEmpty()) Picasso.with(context).load(url)
                    .placeholder(setCircularImage(context, defaultImg))
                    .error(setCircularImage(context, defaultImg))
                    .transform(BitmapUtils)
                    .into(imageView)
                else if (imageAsDrawable != null) {
                    Picasso.with(context).load(imageAsDrawable)
                        .placeholder(setCircularImage(context, defaultImg))
                        .error(setCircularImage(context, defaultImg))
                        .transform(BitmapUtils)
                        .into(imageView)
                } else Picasso.with(context).load(defaultImg)
                    .placeholder(setCircularImage(context, defaultImg))
                    .error(setCircularImage(context, defaultImg))
                    .transform(BitmapUtils)
                    .into(imageView)
            }
        } else {
            // Non-user images ignore imageAsDrawable and use defaultImg unrounded as both
            // placeholder and error.
            if (url.isEmpty()) {
                Picasso.with(context).load(defaultImg).placeholder(
                    defaultImg
                ).error(defaultImg).into(imageView)
            } else {
                if (isFile) {
                    Picasso.with(context).load(File(url)).placeholder(
                        defaultImg
                    ).error(defaultImg).into(imageView)
                } else {
                    Picasso.with(context).load(url).placeholder(
                        defaultImg
                    ).error(defaultImg).into(imageView)
                }
            }
        }
    }

    /**
     * Decodes the resource and sets the corner radius to half the larger side, so a square bitmap
     * becomes a circle; for example, 200x120 gives radius 100.
     */
    private fun setCircularImage(context: Context, id: Int): RoundedBitmapDrawable {
        val res = context.resources

        var src: Bitmap? = BitmapFactory.decodeResource(res, id)
        if (src == null) {
            // resource could not be decoded: fall back to the profile placeholder
            src = BitmapFactory.decodeResource(
                res,
                R.drawable.user_profile_placeholder
            )
            val dr: RoundedBitmapDrawable =
                RoundedBitmapDrawableFactory.create(res, src)
            // The fallback always gets radius 10, whatever the placeholder's size.
            dr.cornerRadius =
                Math.max(20, 20) / 2.0f

            return dr

        }

        val dr: RoundedBitmapDrawable =
            RoundedBitmapDrawableFactory.create(res, src)
        dr.cornerRadius = Math.max(src.width, src.height) / 2.0f

        return dr
    }

    /**
     * Returns at once, because Picasso loads asynchronously; the file is written only if the load
     * succeeds, and the caller is never told about success or failure.
     */
    fun saveImage(context: Context, urlOfImageToSave: String, urlWhereImageWillBeSaved : String) {
        Picasso.with(context).load(urlOfImageToSave).into(getTarget(urlWhereImageWillBeSaved))
    }

    private fun getTarget(urlWhereImageWillBeSaved : String): Target {
        return object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                // write the bitmap as PNG on a background thread
                Thread(Runnable {
                    val file = File(urlWhereImageWillBeSaved)
                    try {
                        // createNewFile does nothing if the file exists, and FileOutputStream then
                        // truncates it, so an existing file is overwritten.
                        file.createNewFile()
                        val ostream = FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
                        ostream.flush()
                        ostream.close()
                    } catch (e: IOException) {
                        // IO failures are only logged.
                        Log.e("IOException", e.localizedMessage)
                    }
                }).start()
            }

            /**
             * Both remaining callbacks are empty, so a failed load leaves nothing on disk.
             */
            override fun onBitmapFailed(errorDrawable: Drawable?) {

            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

            }
        }
    }


}
