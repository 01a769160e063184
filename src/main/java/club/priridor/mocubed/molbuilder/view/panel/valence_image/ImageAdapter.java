/*
 * Shows square image cells built from drawable resources named in a string array, one cell per
 * name. setImageString must run before the adapter is used, because getCount, getView and
 * getBondConfigAt all read mThumbIds directly. getView reuses a recycled ImageView when one is
 * passed in and otherwise makes one sized width_img by height_img. It then finds the drawable by
 * name, decodes it and scales it to the same size.
 */
package club.priridor.mocubed.molbuilder.view.panel.valence_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;

public class ImageAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Read on every getView call, so a change applies to the scaling of every later cell but only
     * to the layout size of newly created views.
     */
    public int width_img = 150;
    public int height_img = 150;
    private String[] mThumbIds;
    /**
     * Each key maps to itself, so a lookup returns the same name it was given; duplicate names
     * collapse to one entry.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    public ImageAdapter(Context c)
    {
        mContext = c;
    }

    /**
     * Entries are only ever added: names from an earlier setImageString call stay in the map.
     */
    private void setHashMap(String[] images)
    {
        if(images.length > 0)
        {
            for (int i = 0; i < images.length; ++i)
            {
                map.put(images[i], images[i]);
            }
        }
    }

    public void setImageString(String[] images)
    {
        mThumbIds = images;
        setHashMap(mThumbIds);
    }

    @Override
    public int getCount()
    {
        return mThumbIds.length;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView;
        if (convertView == null)
        { // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(width_img, height_img));
            imageView.setPadding(2, 1, 2, 2);
        } else {
            imageView = (ImageView) convertView;
        }

        // The position indexes straight into mThumbIds, so it must lie between 0 and getCount() -
        // 1.
        String imgName = mThumbIds[position];
        // "double" is a Java keyword, so the drawable is named "double_"
        if("double".equals(imgName))
        {
            imgName = "double_";
        }
        // getIdentifier returns 0 when no drawable has that name in this package.
        int resID = mContext.getResources().getIdentifier(imgName, "drawable", mContext.getPackageName());
        Bitmap src = BitmapFactory.decodeResource(mContext.getResources(), resID);
        // Filtering is on (true) to smooth the resize to the cell size.
        Bitmap dst = Bitmap.createScaledBitmap(src, width_img, height_img, true);
        imageView.setImageBitmap(dst);

        return imageView;
    }

    public String getBondConfigAt(int position)
    {
        return map.get(mThumbIds[position]);
    }

}
