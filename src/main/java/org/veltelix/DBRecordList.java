/*
 * Holds the course records as a list, parsed by Gson from a JSON array in the app's assets, and
 * finds a record by its name.
 */
package org.veltelix;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.veltelix.util.DBRecord;
import org.veltelix.util.FileUtils;

class DBRecordList implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until setData or loadFromJsonFile runs; findItemByName needs it set.
     */
    private List<DBRecord> data = null;

    public List<DBRecord> getData()
    {
        return data;
    }

    public void setData(List<DBRecord> data)
    {
        this.data = data;
    }

    public int getSize()
    {
        return (data != null) ? data.size() : 0;
    }

    public void loadFromJsonFile(String jsonFileNameInAssets, Context context)
    {
        // Replaced before parsing, so if the parse fails the list is empty rather than null or
        // stale.
        data = new ArrayList<DBRecord>();
        FileUtils fileUtils = new FileUtils();

        // The asset is expected to hold a bare JSON array. Wrapping it, as in [{...},{...}]
        // becoming {data:[{...},{...}]}, lets Gson fill the data field of a new DBRecordList.
        String course_config_data =
                "{data:" + fileUtils.getFromAssets(jsonFileNameInAssets, context) + "}";
        try
        {
            Gson gson = new Gson();
            // JSON数据解析,对应着解析成DBRecordList对象 使用 Gson 进行 Json 拆分
            DBRecordList downloadList = gson.fromJson(course_config_data, DBRecordList.class);
            if (downloadList != null)
            {
                List<DBRecord> list = downloadList.getData();
                data.addAll(list);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first record whose name matches ignoring case, or null if none does.
     */
    public DBRecord findItemByName(String name)
    {
        DBRecord record = null;
        int len = data.size();
        for (int i = 0; i < len; i++)
        {
            if (data.get(i).getName().equalsIgnoreCase(name))
            {
                record = data.get(i);
                break;
            }
        }
        return record;
    }

}
