/*
 * Writes a molecule to a .mc file in a mo-cubed folder under public Downloads using Java
 * serialization, then opens a share chooser. perform builds the file name from the molecule name
 * and a timestamp and makes sure the folder exists as a directory. It then writes the object and
 * calls saveAsFileForShare to copy the image into the same folder. If that copy fails, only the
 * data file is attached. Any exception while writing or launching shows one toast; a null molecule
 * writes nothing and shows another.
 */
package club.priridor.mocubed.molecular_actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShareMolecule
{
    Context context;

    public ShareMolecule(Context c)
    {
        context = c;
    }

    public void perform(String moleculeName, Object molecule, Uri imageUri)
    {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String filename = "Molecule";
        // A null or empty name falls back to "Molecule".
        if(moleculeName != null && !moleculeName.isEmpty())
            filename = moleculeName.replaceAll("\\s+",".");
        // Each run of whitespace becomes a single dot, so "Methyl  Ethyl" gives "Methyl.Ethyl_"
        // followed by the yyyyMMdd_HHmmss stamp and ".mc".
        filename = filename + "_" + dateFormat.format(date) + ".mc";

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                File.separator + "mo-cubed");

        // mkdir creates only the last folder level, so the Downloads directory must already exist;
        // its result is not checked.
        if(!file.exists()) {
            file.mkdir();
        }
        else if(!file.isDirectory()) {
            if(file.canWrite()){
               file.delete();
               file.mkdir();
            }
        }

        File dataFile = new File(file + File.separator + filename);
        // The timestamp is precise only to the second, so a same-name file can exist only from a
        // share made in the same second; it is removed first.
        if(dataFile.exists()){
            dataFile.delete();
        }

        if(molecule != null) {
            try {
                // The molecule must be Serializable; otherwise writeObject throws, and the
                // exception goes to the catch below.
                ObjectOutputStream oout = new ObjectOutputStream(new FileOutputStream(dataFile));
                oout.writeObject(molecule);
                oout.close();

                // SEND_MULTIPLE is used so that EXTRA_STREAM can carry a list with both the data
                // file and the image.
                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setData(Uri.parse("mailto:"));

                emailIntent.setType("plain/text");

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Mo-cubed molecular data");

                ArrayList<Uri> uris = new ArrayList<Uri>();
                Uri u = Uri.fromFile(dataFile);
                uris.add(u);
                // The image is copied into the mo-cubed folder so both attachments sit side by
                // side; a null result means the copy failed.
                Uri imageRealPath = saveAsFileForShare(imageUri);
                if(imageRealPath != null) {
                    uris.add(imageRealPath);
                }

                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi,\n\n\n\nThe attached files are data and image of a molecule " +
                        "that I would like to share with you. Download the data and view it with the Mo-cubed app on " +
                        "your Android phone. You can install Mo-cubed from Google Play by click on the following link.\n" +
                        " http://play.google.com/store/apps/details?id=" + context.getPackageName()+"\n\n\n");
                // The chooser lets the user pick any app that accepts the intent, not just an
                // email client.
                context.startActivity(Intent.createChooser(emailIntent, "Share using..."));
            }
            catch (Exception e)
            {
                Toast.makeText(context.getApplicationContext(),"No email clients installed.",Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(context.getApplicationContext(),"An error has occurred with this molecule!\n" +
                    "Unable to share. Please try again",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the file at uri.getPath() into the mo-cubed folder as a new .png named with the
     * current milliseconds, and returns the copy's Uri, or null if opening or copying fails.
     * Because it reads a file path, the Uri must point at a local file, and the folder must
     * already exist, as perform ensures before it calls this.
     */
    public Uri saveAsFileForShare(Uri uri)
    {
        Uri result = null;
        File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                File.separator + "mo-cubed" + File.separator + System.currentTimeMillis() + ".png");
        FileInputStream fin = null;
        FileOutputStream fos = null;

        try {
            fin = new FileInputStream(uri.getPath());
            fos = new FileOutputStream(newFile);

            byte[] bytes = new byte[1024];
            int len;
            // read returns -1 at the end of the file, and len can be less than 1024 on the last
            // chunk, so only len bytes are written each time.
            while ((len = fin.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
        }
        catch (FileNotFoundException fnfe){
            fnfe.printStackTrace();
            return result;
        }
        catch (IOException ioe){
            ioe.printStackTrace();
            return result;
        }
        finally {
            // Both streams are closed whether the copy finished or returned early; errors on close
            // are ignored.
            try {
                if(fin != null){
                    fin.close();
                }
                if(fos != null){
                    fos.close();
                }
            } catch (IOException ioe){}

        }

        // This line is reached only when the copy finished without an exception.
        result = Uri.fromFile(newFile);

        return result;
    }
}
