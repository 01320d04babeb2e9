/*
 * Builds a group chat avatar by tiling member pictures. The constructor starts a Glide bitmap load
 * for each of the first nine members that has both a path and a url, posting each into call to the
 * main handler. Each target, on success or failure, marks itself loaded and calls composeAvatar.
 * That method waits until all targets are loaded, then on a new thread tiles the bitmaps into a
 * 95x95 image and saves it. It copies the image to avatarPath, notifies three provider URIs, and
 * removes this loader from LoochaCookie.groupAvatarLoaders by groupId.
 */
package com.teltano.loochadroid.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils

import com.teltano.loochadroid.LoochaApplication
import com.teltano.loochadroid.LoochaBaseModel.R
import com.teltano.loochadroid.LoochaCookie
import com.teltano.loochadroid.MainHandler
import com.teltano.loochadroid.provider.ProviderUris

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

internal class GroupAvatarLoader(val groupId: String, members: List<PathInfo>) {
    val roomName: String = "chat_room_" + groupId
    /**
     * composeAvatar iterates a snapshot of this list, so adds from the constructor do not throw
     * ConcurrentModificationException.
     */
    val targets: MutableList<AvatarTarget> = CopyOnWriteArrayList<AvatarTarget>()

    inner class AvatarTarget : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

        // Stays null when the load failed and the error drawable was not a BitmapDrawable; that
        // member is then left out of the tiles.
        var bitmap: Bitmap? = null
            private set
        var isLoaded: Boolean = false
            private set

        override fun onResourceReady(resource: Bitmap, glideAnimation: com.bumptech.glide.request.animation.GlideAnimation<in Bitmap>) {
            bitmap = resource
            isLoaded = true
            composeAvatar()
        }

        // A failure still counts as loaded, so one bad url does not stop the composite. The
        // ic_face_avatar placeholder set by error() is used when it arrives as a BitmapDrawable.
        override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
            super.onLoadFailed(e, errorDrawable)
            if (errorDrawable is BitmapDrawable) {
                bitmap = errorDrawable.bitmap
            }
            isLoaded = true
            composeAvatar()
        }

    }

    /**
     * For groupId "42" this is cacheDir + "/chat_room_42".
     */
    val avatarPath: String
        get() = LoochaCookie.cacheDir + "/" + roomName

    init {
        // Members skipped for an empty path or url still count toward the nine. With no members,
        // last is -1, no loads start and composeAvatar is never called.
        val last = Math.min(9, members.size) - 1

        for (i in 0..last) {
            val path = members[i]
            if (TextUtils.isEmpty(path.path) || TextUtils.isEmpty(path.url)) continue
            val target = AvatarTarget()
            // Each picture is center-cropped to a square of the avatar_smaller dimension.
            val request = com.bumptech.glide.Glide.with(LoochaApplication.getInstance()).load(FileUtils.getDownloadUrl(path.url)).asBitmap().override(LoochaApplication.getInstance().resources.getDimensionPixelSize(R.dimen.theme_dimen_avatar_smaller), LoochaApplication.getInstance().resources.getDimensionPixelSize(R.dimen.theme_dimen_avatar_smaller)).error(R.drawable.ic_face_avatar).centerCrop()
            targets.add(target)
            // Glide's into is run on the main thread through MainHandler.
            MainHandler.getInstance().post(object : Runnable {
                override fun run() {
                    request.into(target)
                }

            })
        }

    }

    /**
     * Uses a 95 px canvas with 2 px gaps. Tiles are 29 px in three columns (more than 4 pictures),
     * 44 px in two columns, and 44 px for a single picture. A short last row is centred. For 5
     * pictures, the first row sits at left 2, 33 and 64 with top 17, and the second row at left 17
     * and 48 with top 48. An empty list gives just the background.
     */
    fun combineBitmaps(list: List<Bitmap>): Bitmap {
        val picCount = if (list.size > 9) 9 else list.size
        val column = if (picCount > 4) 3 else if (picCount > 1) 2 else 1

        val size = 95
        val space = 2
        val padding = space * 2
        val picSize = if (picCount == 1)
            44
        else
            (size - padding - space * (column - 1)) / column

        // The row count rounds up, e.g. 7 pictures in three columns give 3 rows.
        val row = if (picCount > 4) {
            picCount / 3 + if (picCount % 3 > 0) 1 else 0
        } else {
            picCount / 2 + if (picCount % 2 > 0) 1 else 0
        }

        val newBitmap = Bitmap.createBitmap(size, size,
                Bitmap.Config.RGB_565)
        val canvas = Canvas(newBitmap)
        canvas.drawColor(0xFFF8F8F8.toInt())

        for (i in 1..picCount) {
            var left: Int
            var top: Int
            var bottomLine = 0
            if (picCount > 4) {
                bottomLine = i / 3 + (if (i % 3 > 0) 1 else 0) - 1
                left = (i - bottomLine * 3 - 1) * (space + picSize) + space
                top = bottomLine * (space + picSize) + space
                if (row == bottomLine + 1 && picCount % 3 != 0) {
                    if (i % 3 == 1 && picCount % 3 == 2) {
                        left = size / 2 - picSize - 1
                    } else if (i % 3 == 2 && picCount % 3 == 2) {
                        left = size / 2 + 1
                    } else if (i % 3 == 1 && picCount % 3 == 1) {
                        left = size / 2 - picSize / 2
                    }

                }
                if (row == 2) {
                    top = size / 2 - picSize - 1 + bottomLine * (picSize + space)
                } else if (row == 3) {
                    top = size / 2 - picSize - picSize / 2 - 2 + bottomLine * (picSize + space)
                }
            } else {
                bottomLine = i / 2 + (if (i % 2 > 0) 1 else 0) - 1
                left = (i - bottomLine * 2 - 1) * (space + picSize) + space
                top = bottomLine * (space + picSize) + space
                if (row == bottomLine + 1 && picCount % 2 != 0) {
                    if (i % 2 == 1) {
                        left = size / 2 - picSize / 2
                    }
                }
                if (row == 1){
                    top = size / 2 - picSize / 2
                } else if (row == 2) {
                    top = size / 2 - picSize - 1 + bottomLine * (picSize + space)
                }
            }
            val right = left + picSize
            val bottom = top + picSize

            val src = list[i - 1]
            val srcRect = getCenterSquareRect(src)
            val destRect = Rect(left, top, right, bottom)
            // The center square of each picture is scaled into its tile with no paint, so the
            // bitmap is drawn without filtering.
            canvas.drawBitmap(src, srcRect, destRect, null)
        }

        return newBitmap

    }

    @Synchronized
    fun composeAvatar() {
        for (target in targets) {
            if (!target.isLoaded) {
                return
            }
        }
        Thread(Runnable {
            try {
                val bitmaps = ArrayList<Bitmap>()
                for (target in targets) {
                    if (target.bitmap != null)
                        bitmaps.add(target.bitmap!!)
                }
                val result = combineBitmaps(bitmaps)
                val dir = File(LoochaCookie.cacheDir)
                if (!dir.exists()) {
                    dir.mkdirs()
                }

                val desPath = avatarPath
                AppLogger.debug("downloadFinish", "avatarPath ", desPath)

                // saveBitmap writes a PNG under tmpDir and recycles result; the file is then
                // copied to avatarPath.
                val cacheFile = File(saveBitmap(roomName, result))
                FileUtils.copy(cacheFile, File(desPath))

                // Notifies observers of chat rooms, conversations and AR_CURI so they reload the
                // avatar.
                LoochaApplication.getInstance().contentResolver.notifyChange(ProviderUris.URI_CHAT_ROOM, null)
                LoochaApplication.getInstance().contentResolver.notifyChange(ProviderUris.AR_CURI, null)
                LoochaApplication.getInstance().contentResolver.notifyChange(ProviderUris.CONVERSATIONS, null)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs in finally, so the map drops this loader whether or not saving worked.
                if (LoochaCookie.groupAvatarLoaders != null && LoochaCookie.groupAvatarLoaders.containsKey(groupId)) {
                    LoochaCookie.groupAvatarLoaders.remove(groupId)
                }
            }
        }).start()
    }

}
