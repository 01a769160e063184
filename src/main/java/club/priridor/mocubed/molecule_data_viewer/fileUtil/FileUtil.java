/*
 * Loads molecule objects in three ways. The first reads an asset as text and converts it with the
 * mol2 parser. The second reads an asset as bytes and deserializes them through ObjectTool. The
 * third deserializes a file under a fixed local folder. Both asset readers print any exception and
 * return null instead of throwing.
 */
package club.priridor.mocubed.molecule_data_viewer.fileUtil;

import android.content.Context;

import club.priridor.mocubed.molecule_data_viewer.molecule_library.ObjectTool;

import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.prop.FileAttached;
import com.prilenex.molecularssfileconverter.client.MolecularSSFileConverter;
import com.prilenex.molecularssfileconverter.client.parsers.data.InputFile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * FileUtil类负责文件的读取和处理，将文件内容转换为分子数据。
 */
public class FileUtil {

    private Context mContext;

    public FileUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 从assets目录中读取并解析文件
     * @param fileName 文件名
     * @return 返回解析后的分子对象
     */
    public MolecularSS getAssetFile(String fileName) {
        MolecularSS result = null;
        try {
            // The whole asset is copied into memory in 1000-byte chunks before anything is parsed.
            InputStream stream = mContext.getAssets().open(fileName);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int readCount;

            byte[] buffer = new byte[1000];

            // read returns -1 at end of stream, which ends the loop. A read of 0 bytes writes
            // nothing.
            while ((readCount = stream.read(buffer)) > -1) {
                baos.write(buffer, 0, readCount);
            }
            stream.close();
            baos.flush();
            baos.close();
            // The bytes are decoded with the platform default charset.
            String fileAsString = new String(baos.toByteArray());
            // Any failure in opening, reading or parsing lands in the catch below, which leaves
            // result null.
            result = makeMoleculeFromFragmentFile(fileAsString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 从文件内容生成分子对象
     * @param fileAsString 文件内容
     * @return 解析后的分子对象
     */
    private MolecularSS makeMoleculeFromFragmentFile(String fileAsString) {
        InputFile inputFile = new InputFile();

        inputFile.fileAsString = fileAsString;
        // The content is always parsed as mol2 under a fixed temporary name, whatever the asset's
        // own name was.
        inputFile.fileName = "temp" + ".mol2";
        inputFile.inputFormat = "mol2";
        inputFile.sourceName = "MolLib";

        Object result = null;
        try {
            result = (new MolecularSSFileConverter()).convertFileToMolecularData(inputFile);
            if (result == null) return null;
            MolecularSS m;
            // If the converter returns a Vector, only its last element is kept. A cast failure is
            // caught below and gives null.
            if (result instanceof Vector) m = (MolecularSS) ((Vector) result).get(((Vector) result).size() - 1);
            else m = (MolecularSS) result;
            // Strips the FileAttached property from the returned molecule.
            m.removeProperty(FileAttached.class);
            return m;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * 从assets目录读取序列化的分子对象
     *
     * @param fileName 文件名
     * @return 返回解析后的分子对象
     */
    public MolecularSS readMolFromAssetFile(String fileName){
        MolecularSS result = null;
        try {
            InputStream stream = mContext.getAssets().open(fileName);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int readCount;

            byte[] buffer = new byte[1000];

            while ((readCount = stream.read(buffer)) > -1) {
                baos.write(buffer, 0, readCount);
            }
            stream.close();
            baos.flush();
            baos.close();
            // If the bytes deserialize to something other than MolecularSS, the ClassCastException
            // is caught and null is returned.
            MolecularSS m = (MolecularSS) ObjectTool.byteArray2Object(baos.toByteArray());
            return m;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 读取本地文件并返回分子对象
     *
     * @param fileName 文件名
     * @return 返回分子对象
     */
    public MolecularSS readMolFromLocal(String fileName){
        // The path is the fixed folder plus fileName. This method has no catch of its own.
        byte[] bytes = ObjectTool.getFileFromLocal("C:/molecularSS/" + fileName);
        return (MolecularSS) ObjectTool.byteArray2Object(bytes);
    }



}
