package club.priridor.mocubed.mymollibrary;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/********************************************************************************************************************
 * STORAGE MANAGER
 * Define:
 * 1. save objects to file so that can use them again later if needed
 * 2. restore objects was saved to file
 ********************************************************************************************************************/
public class MyMolLibrary {
    Context context;

    public MyMolLibrary(Context context) {
        this.context = context;
    }


    /**
     * save object to file with the input name
     *
     * @param obj  Object
     * @param name String
     */
    public void saveObjectToMyLib(Object obj, String name) {
        // Record file names have the form name***dd-MM-yyyy***millis.mc. MyMolLibraryActivity
        // splits them on "***" and sorts them by the millis field, so a name that contains "***"
        // shifts those fields.
        String nameTMP = name
                + "***"
                + new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime())
                + "***"
                + System.currentTimeMillis()
                + ".mc";

        Log.i("MyMolLibrary", "The file has been saved as name " + nameTMP);
        try {
            // Written to the app's internal files directory, which is the same directory that
            // getMyMolLibrary lists and deleteMyMolLibByName deletes from.
            FileOutputStream fileOutputStream = context.openFileOutput(nameTMP, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(obj);
            objectOutputStream.close();
            Toast.makeText(context.getApplicationContext(), "Data was saved as '" + name + "'", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), "An error has occurred.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * @param fileName object file name
     * @return the stored object, or null on failure
     */
    public Object getObjectFromMyLibByName(String fileName) {
        // Any failure, such as a missing file or a stream that cannot be deserialized, is only
        // logged and yields null.
        Object obj = null;
        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            obj = objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * @param fileName object file name to delete
     * @return boolean
     */
    public boolean deleteMyMolLibByName(String fileName) {
        File file = context.getFilesDir();
        File file2 = new File(file, fileName);
        // Returns false when the file does not exist or could not be removed.
        boolean deleted = file2.delete();
        return deleted;
    }

    /**
     * @return RETURN ALL MY MOL LIBRARY
     */
    public ArrayList<String> getMyMolLibrary() {
        ArrayList<String> arrOfRecord = new ArrayList<>();
        File file = context.getFilesDir();

        String[] arrayOfFiles = file.list();

        for (String aFile : arrayOfFiles) {
            // Only names ending in ".mc" count as library records; other files in the directory
            // are ignored.
            String extension = aFile.substring(aFile.length() - 3);
            if (extension.equals(".mc"))
                arrOfRecord.add(aFile);
        }

        return arrOfRecord;
    }

}
