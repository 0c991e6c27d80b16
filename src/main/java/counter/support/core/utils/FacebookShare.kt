package counter.support.core.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

object FacebookShare
{
    private const val FACEBOOK_PACKAGE = "com.facebook.katana"

    /**
     * Shares [text] and the [images] that decoded (null ones are skipped), written as PNG files in
     * the app's cache, to the Facebook app; where it is not installed, through the system chooser.
     */
    fun share(ctx: Context, text: String, images: Array<Bitmap?>)
    {
        val dir = File(ctx.cacheDir, "shared").apply { mkdirs() }
        val uris = ArrayList<Uri>()
        images.filterNotNull().forEachIndexed { i, bitmap ->
            val file = File(dir, "image$i.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            uris.add(FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file))
        }

        val intent = if(uris.size == 1) Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
                     else Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        intent.type = "image/png"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setPackage(FACEBOOK_PACKAGE)
        if(intent.resolveActivity(ctx.packageManager) != null)
            ctx.startActivity(intent)
        else
            ctx.startActivity(Intent.createChooser(intent.setPackage(null), null))
    }
}
