/*
 * Shows a list of file paths on a sliding screen and lets the user narrow or reload it. LogAdapter
 * holds the strings behind the ListView: setLogs replaces them and refreshes the view, and a long
 * press on a row copies its text to the clipboard. Paths are loaded on a pool thread each time the
 * screen resumes or the second button is clicked, then handed to the adapter on the UI thread. The
 * first button keeps only the rows that contain the text field's contents, working on whatever the
 * adapter holds at that moment.
 */
package com.teltano.loochadroid.campuscloud.appui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.teltano.loochadroid.campuscloud.R
import com.teltano.loochadroid.util.ToastHelper
import com.teltano.loochadroid.utils.ThreadPools
import com.teltano.mvp.presenter.IPresenter
import com.teltano.mvp.view.IViewDataLoading
import java.io.File

class ActLogs : ActSlidingBase<IPresenter<Context, IViewDataLoading>>(), View.OnClickListener {
    /**
     * Kept in the row view's tag so a recycled row reaches its TextView without another
     * findViewById.
     */
    private class LogHolder {
        var textView: TextView? = null
    }

    class LogAdapter(private val context: Context) : BaseAdapter(), View.OnLongClickListener {
        val logs = mutableListOf<String>()

        override fun getCount() = logs.size

        override fun getItem(position: Int): Any = logs[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: LogHolder

            // A new row is inflated and gets its long-click listener only once; a recycled row
            // reuses the holder and listener stored in its tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_logs_item, null)
                holder = LogHolder()
                holder.textView = view!!.findViewById<View>(R.id.id_description) as TextView
                holder.textView!!.setOnLongClickListener(this)
                view.tag = holder
            } else {
                holder = view.tag as LogHolder
            }

            logs[position].let {
                holder.textView!!.text = it
                // The text is also stored on the view under cache_element, so onLongClick can read
                // it from the clicked view alone.
                holder.textView!!.setTag(R.id.cache_element, it)
            }

            return view
        }

        override fun onLongClick(v: View): Boolean {
            // An empty entry returns false, so the long press is not consumed; any other entry is
            // copied as plain text and the press is reported as handled.
            return (v.getTag(R.id.cache_element) as String).let {
                if (TextUtils.isEmpty(it)) {
                    false
                } else {
                    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                            .setPrimaryClip(ClipData.newPlainText(null, it))
                    ToastHelper.showTextToast(context, context.getString(R.string.copy_to_clipboard),
                            Toast.LENGTH_SHORT)
                    true
                }
            }
        }

        /**
         * The entries are copied into the adapter's own list, so the view only changes when
         * setLogs is called again.
         */
        fun setLogs(data: List<String>) {
            logs.clear()
            logs.addAll(data)
            notifyDataSetChanged()
        }
    }

    private var adapter: LogAdapter? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setBodyLayout(R.layout.layout_logs)

        adapter = LogAdapter(this)
        findViewById<ListView>(R.id.id_list_view).adapter = adapter
        findViewById<Button>(R.id.id_btn_1).setOnClickListener(this)
        findViewById<Button>(R.id.id_btn_2).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val id = view?.id
        // Button ids are read from the views on each click; a null view gives a null id that
        // matches neither branch.
        when (id) {
            findViewById<Button>(R.id.id_btn_1).id ->
                fileEditText(findViewById<EditText>(R.id.id_et_1).text.toString())
            findViewById<Button>(R.id.id_btn_2).id -> loadLogs()
        }
    }

    /**
     * Keeps only the shown logs that contain [keywords].
     */
    fun fileEditText(keywords: String) {
        // Filters what the adapter holds now, so repeated filters narrow further until loadLogs
        // restores the full list. Example: rows a.log and b.txt with keywords ".log" leave one
        // row; if every row matches, the sizes are equal and the adapter is left untouched.
        val logs = adapter!!.logs
        logs.filter {
            it.contains(keywords)
        }.apply {
            if (logs.size != size)
                adapter!!.setLogs(this)
        }
    }

    fun loadLogs() {
        // The file listing runs on a pool thread so the UI thread is not blocked.
        ThreadPools.ThreadPool.getInstance().execute {
            val list = UILocatorCloud.getAssist().getRootDirFiles(
                    File(Environment.getExternalStorageDirectory().absolutePath)).map { it.absolutePath }
            // The adapter is updated on the UI thread
            runOnUiThread {
                adapter?.setLogs(list)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume discards any filter applied before the screen was left.
        loadLogs()
    }
}
