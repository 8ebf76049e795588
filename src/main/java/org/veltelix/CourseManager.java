/*
 * Keeps one shared catalogue of downloadable courses, held both in memory and in a database, and
 * handles checking, deleting and downloading each course's local files. The constructor fills the
 * in-memory list from the database, or seeds the database from a bundled JSON config when it is
 * empty. queryDownload sets a record's status to 2 on the UI thread, then gets a download URL,
 * either from a metadata prefix or from a server request in ThreadListTask. Both paths end in
 * onGotFileURL, which runs the download and sets the final status. Status 1 means files are
 * present under getZipPath(), and 0 means they are not.
 */
package org.veltelix;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.MapUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;

import org.veltelix.util.AppManager;
import org.veltelix.util.BaseAsyncTask;
import org.veltelix.util.DBManager;
import org.veltelix.util.DBRecord;
import org.veltelix.util.FileUtils;
import org.veltelix.util.Request;
import org.veltelix.util.Utils;

public class CourseManager
{
    /**
     * Created once by getInstance; later calls reuse it, so the Context passed on later calls is
     * ignored.
     */
    private static CourseManager m_instance = null;

    Context m_context;
    /**
     * Its records are the same objects that the methods below change and then pass to
     * m_dbManager.update, so memory and database stay in step.
     */
    DBRecordList m_dataList = null;
    private DBManager m_dbManager = null;

    public CourseManager(Context context)
    {
        m_context = context;
        m_dbManager = new DBManager(context);
        m_dataList = new DBRecordList();
        List<DBRecord> list = m_dbManager.find();
        // An empty table means first run: the records parsed from the assets file are written to
        // the database one by one and used directly as the in-memory list.
        if (list.size() == 0) {// 如果当前表, 没有数据, 则从配置文件, 快速写入一份.
            m_dataList.loadFromJsonFile("course_config.json", m_context);
            // 批量添加到数据库
            List<DBRecord> data = m_dataList.getData();
            int len = data.size();
            for (int i = 0; i < len; i++)
            {
                m_dbManager.add(data.get(i));
            }
        } else {
            m_dataList.setData(list);
        }
    }

    /** 静态工厂方法 */
    public static CourseManager getInstance(Context context)
    {
        // Double-checked creation: the unlocked test skips the lock once the instance exists, and
        // the locked test stops two threads that both saw null from each building an instance.
        if (m_instance == null)
        {
            synchronized (CourseManager.class)
            {
                if (m_instance == null)
                {
                    m_instance = new CourseManager(context);
                }
            }
        }
        return m_instance;
    }

    // 查询课程的Record信息
    public DBRecord queryInfo(final String courseName)
    {
        return m_dataList.findItemByName(courseName);
    }

    // 查询课程的Record信息, 并且检查文件的完整性
    public DBRecord queryInfoAndCheckContent(final String courseName)
    {
        DBRecord _record = m_dataList.findItemByName(courseName);
        if (_record != null) // 检查状态信息,以及文件内容完整信息
        {
            // Only status 1 claims local files, so only then is the unzip folder checked for
            // project.json.
            if (_record.getStatus() == 1) // 已经下载的数据,开始最基础的检查
            {
                boolean bOK = false;
                String fullPath = _record.getZipPath() + "/project.json";
                File file = new File(fullPath);
                if (!file.exists())
                {
                    Log.e("File Not Exist:", fullPath);
                }
                else
                {
                    bOK = true;
                }
                if (!bOK)
                {
                    // Callers may be on any thread, so the toast is posted to the current
                    // activity's UI thread.
                    AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(m_context, "课件损坏,加载失败!", Toast.LENGTH_LONG).show();
                        }
                    });
                    // The record is downgraded to 0 and persisted, so the returned record and
                    // later lookups treat the course as not downloaded.
                    _record.setStatus(0);
                    m_dbManager.update(_record);
                }
            }
        }
        return _record;
    }

    /**
     * 
     * @param courseName
     * @return true时,代表已经删除了本地文件. false时代表没有删除
     */
    public boolean queryDelete(String courseName)
    {
        boolean ret = true;
        DBRecord _record = m_dataList.findItemByName(courseName);
        // Unknown names and records not in status 1 return false without touching the disk.
        if (_record != null && _record.getStatus() == 1) // 检查状态信息
        {
            File zip_file = new File(_record.getZipPath());
            try
            {
                if (zip_file.exists()) // 如果存在, 则执行删除
                {
                    FileUtils.RecursionDeleteFile(zip_file);
                }
                // Status is reset even if the folder was already gone; an exception from deletion
                // is only printed and ret stays true.
                _record.setStatus(0);
                m_dbManager.update(_record);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            ret = false; // 若未曾下载,则不应该执行删除
        }
        return ret;
    }

    // 下载课程的信息,选成功后,回写数据库
    public boolean queryDownload(String courseName, final GameActivityBase activity)
    {
        // Returns true as soon as the record exists; the download itself finishes later and
        // reports only through toasts and the record's status.
        boolean ret = false;
        final DBRecord _record = m_dataList.findItemByName(courseName);
        if (_record != null)
        {
            AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    activity.showToast("开始下载");
                    // onGotFileURL restores this value on every failure path. Status 2 is never
                    // written to the database, so only the in-memory copy needs restoring.
                    _record.statusBackup = _record.getStatus();// 备份当前的状态
                    _record.setStatus(2); // 将状态修改为下载状态
                    // If the app metadata sets SELF_TEST_URL, it is used as a prefix: prefix plus
                    // the record's path is downloaded on a new thread and the server is not asked.
                    final String fileURL = Utils.getMetaValue(m_context, "SELF_TEST_URL");
                    if (fileURL != null && fileURL.length() > 0) // 如果meta中,配置了自己设定的本地地址, 则直接使用
                    {
                        final String url = fileURL + _record.getPath();
                        Log.e("Local URL TEST:", url);
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                onGotFileURL(_record, url, activity);
                            }
                        }.start();
                    }
                    else
                    // 否则直接使用远程服务器
                    {
                        // Integer.parseInt throws NumberFormatException if the course ID is not
                        // numeric.
                        int courseID = Integer.parseInt(_record.getCourseID());
                        new ThreadListTask(m_context, courseID, null, _record, activity).execute();
                    }
                }
            });
            ret = true;
        }
        return ret;
    }

    // 已经取得了下载的地址,会执行网络下载,并且根据结果立即更新界面
    private void onGotFileURL(final DBRecord _record, String fileURL, GameActivityBase activity)
    {

        // Read before downloading, because queryDownload already set the live status to 2.
        int statusBackup = _record.statusBackup;
        String fileName = _record.getName();
        FileUtils fileUtils = new FileUtils();
        // -10: 没有下载地址; 其余为 downloadRemoteFileToSD 的返回值
        int result =
                (fileURL == null) ? -10 : fileUtils
                        .downloadRemoteFileToSD(fileURL, fileName);
        // -10 is produced only by the null URL above. 0 is the one success path and also the only
        // one that writes to the database. Every other code shows its own toast and puts the
        // backed-up status back.
        switch (result)
        {
            case -10:
                activity.showToast("网络错误,无法取得下载地址");
                _record.setStatus(statusBackup); // 恢复之前的状态
                break;
            case -1:
                activity.showToast("网络错误,下载失败");
                _record.setStatus(statusBackup); // 恢复之前的状态
                break;
            case 0:
                activity.showToast("下载完成");
                _record.setStatus(1);// 将状态修改为下载完成
                // The unzip folder is derived from the same fileName passed to the download, so it
                // matches what queryInfoAndCheckContent and queryDelete later check.
                String unZipDir = fileUtils.makeFullFilePath(fileName);
                _record.setZipPath(unZipDir);
                m_dbManager.update(_record);
                break;
            case -2:
                activity.showToast("解压失败");
                _record.setStatus(statusBackup); // 恢复之前的状态
                break;
            default:
                activity.showToast("IO错误");
                _record.setStatus(statusBackup); // 恢复之前的状态
                break;
        }
    }

    final class ThreadListTask extends BaseAsyncTask<Integer, Map>
    {
        private int course_id;

        private DBRecord record;
        private GameActivityBase activity;

        ThreadListTask(Context context, int id, LinearLayout loading, DBRecord _record,
                GameActivityBase _activity)
        {
            // The server request method is fixed, and no loading view is shown (null).
            super(context, "download/standalone/hs_pp", loading);
            course_id = id;
            record = _record;
            activity = _activity;
        }

        @Override
        protected Map doInBackground(Integer... params)
        {
            Map result = null;
            try
            {
                // Posts a request map with "id" set to the course ID. A WebApplicationException is
                // turned into an error map, so onPostExecute always gets a map to test with
                // Request.isOK.
                Map in = Request.getRequestMap(requestMethod);
                in.put("id", course_id);
                result = Request.getClient().post(requestMethod, in);
            }
            catch (WebApplicationException e)
            {
                result = Request.getErrorJSON(e); // 异常处理
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map result)
        {
            super.onPostExecute(result);
            if (Request.isOK(context, result))
            {
                String download_url = MapUtil.getString(result, "download_url");
                if (StringUtil.isValid(download_url))
                {
                    activity.showToast("获取地址成功！");
                    // 开起一个线程
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            // The download runs on a new thread because onPostExecute runs on the
                            // UI thread.
                            onGotFileURL(record, download_url, activity);
                        }
                    }.start();
                }
                else
                {
                    // With a null URL, onGotFileURL does no network work, so it can run here
                    // directly. It shows the "no URL" toast and restores the status.
                    onGotFileURL(record, null, activity); // 没有下载地址
                }
            }
            else
            {
                activity.showToast("获取地址错误！");
                onGotFileURL(record, null, activity);
            }
        }

    }
}
