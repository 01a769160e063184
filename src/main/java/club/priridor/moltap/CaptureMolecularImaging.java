/*
 * Renders a View into a bitmap, writes it as a PNG to the public Pictures folder, and can
 * optionally ask the media scanner to index the file. perform records the written file in
 * photoSaved. galleryAddPic and getUriPhotoSaved read that field, so they reflect the most recent
 * perform call.
 */
package club.priridor.moltap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaptureMolecularImaging {

    Context context;
    /**
     * Path of the last file perform wrote; it stays null until perform runs.
     */
    File photoSaved;

    public CaptureMolecularImaging(Context context) {
        this.context = context;
    }

    /**
     * The bitmap takes the view's current size, and createBitmap runs outside the try block. A
     * view that has not been laid out yet, with width or height 0, throws out of this method
     * instead of showing the error toast.
     */
    public void perform(View v, boolean is_save){
        // create bitmap screen capture
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        // Names have one-second resolution. Two captures within the same second get the same name,
        // and the second one overwrites the first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
        String currentTime = sdf.format(new Date());

        String imageName = "mol_" + currentTime + ".png";
        this.photoSaved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageName);

        FileOutputStream outputStream = null;
        try {
            // Creates the Pictures folder if it is missing before the stream is opened.
            this.photoSaved.getParentFile().mkdirs();
            outputStream = new FileOutputStream(this.photoSaved);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            // With is_save false the PNG is still written and photoSaved is still updated; only
            // the scan request and the toast are skipped.
            if (is_save) {
                galleryAddPic();
                Toast.makeText(context.getApplicationContext(), "Image of the molecule was saved in your Gallery.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), "Error! Try again", Toast.LENGTH_LONG).show();
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void galleryAddPic() {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(getUriPhotoSaved());
            this.context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), "Can not add the image to gallery", Toast.LENGTH_LONG).show();
        }
    }

    public Uri getUriPhotoSaved(){
        return Uri.fromFile(photoSaved);
    }

}
