/*
 * Draws a view into a bitmap and writes it as a PNG named with a timestamp to the public Pictures
 * directory. The file is kept in photoSaved so that getUriPhotoSaved can return its Uri
 * afterwards. When showMessage is true, the file is also passed to the media scanner and a toast
 * confirms the save. A failed write shows an error toast instead.
 */
package club.priridor.mocubed.molecular_actions;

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

public class CaptureMolecularImaging
{
    Context context;
    /**
     * Null until perform runs, so getUriPhotoSaved must be called only after a capture.
     */
    File photoSaved;

    public CaptureMolecularImaging(Context c)
    {
        context = c;
    }

    public void perform(View view, boolean showMessage)
    {
        // The bitmap takes the view's current on-screen size, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap (view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        // The pattern gives the hour, minute and second separated by underscores; two captures in
        // the same second get the same name, and the later one overwrites the file.
        String fileName = "mol_"+ new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date()) + ".png";
        photoSaved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(photoSaved);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            // With showMessage false the file is still written but is neither scanned nor
            // announced.
            if(showMessage == true) {
                galleryAddPic();
                Toast.makeText(context.getApplicationContext(), "Image of the molecule was saved in your Gallery.", Toast
                        .LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), "Error! Try again", Toast.LENGTH_LONG).show();
        }
        finally {
            // Runs on both the success and error paths so the stream is closed either way; a
            // failure to close is only logged.
            try {
                if(outputStream != null)
                {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void galleryAddPic()
    {
        Intent mediaScanIntent;
        try
        {
            // The broadcast asks the media scanner to index the new file so gallery apps can list
            // it.
            mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(getUriPhotoSaved());
            context.sendBroadcast(mediaScanIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), "Can not add the image to gallery", Toast.LENGTH_LONG).show();
        }
    }

    public Uri getUriPhotoSaved()
    {
        return Uri.fromFile(photoSaved);
    }
}
