/*
 * Lets the user browse the file system from a root folder and pick one file. getDir rebuilds two
 * parallel lists, display names in item and full paths in path, and sets a new adapter over item.
 * onItemClick reads path at the clicked position: it opens folders, and for a file it dismisses
 * the dialog and reports the file to the listener. Only visible, readable entries are listed, and
 * plain files appear only when their name ends with one of the filter extensions.
 */
package com.welrivo.UI.widget.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class OpenFileDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * Receives the absolute path of the chosen file.
     */
    public interface FileSelectedListener {
        public void OnFileSelect(String result);
    }

    /**
     * Display names, one per row, sharing their indexes with path.
     */
    private ArrayList<String> item;
    private ArrayList<String> path;
    private FileSelectedListener selectedPathListener;
    private ListView _listView;
    private String _SelectedPath;
    /**
     * The top folder; every listing below it starts with a row back to here and a parent row.
     */
    private String root;
    private Vector<String> filters;
    private Activity _context;


    public OpenFileDialog(Activity context, String rootPath,
                          FileSelectedListener selectedPathListener, Vector<String> filters) {
        super(context);
        _context = context;
        this.selectedPathListener = selectedPathListener;
        this.filters = filters;
        // A null or empty root falls back to the external storage directory.
        if (rootPath == null || rootPath.length() <= 0)
            root = Environment.getExternalStorageDirectory().getPath();
        else
            root = rootPath;


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_file_explorer);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout _llMainLayout = (LinearLayout) findViewById(R.id.llDialogFileExplorer);
        Display display = context.getWindowManager().getDefaultDisplay();
        FrameLayout.LayoutParams paramsMain = (FrameLayout.LayoutParams) _llMainLayout
                .getLayoutParams();
        // The main layout is stretched to the full display height.
        int height = display.getHeight();
        paramsMain.height = height;
        _listView = (ListView) findViewById(R.id.lvFileExplorer);

        _listView.setOnItemClickListener(this);
        myPath = (TextView) findViewById(R.id.lblpath);

        // myPath has to be found before this first listing, because getDir writes into it.
        getDir(root);
    }

    private TextView myPath;

    private void getDir(String dirPath) {
        myPath.setText("Location: " + dirPath);
        item = new ArrayList<String>();
        path = new ArrayList<String>();


        File f = new File(dirPath);
        File[] files = f.listFiles();
        if (files == null)
            files = new File[0];

        // Away from the root, the first two rows are the root itself and "../", which maps to the
        // parent folder; for example, listing root/a/b puts root and root/a first.
        if (!dirPath.equals(root)) {

            item.add(root);
            path.add(root);

            item.add("../");
            path.add(f.getParent());

        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            if (!file.isHidden() && file.canRead()) {
                String filename = file.getName();

                if (file.isDirectory()) {
                    path.add(file.getPath());
                    item.add(filename + "/");
                } else {
                    // filtered is true when no filter matches, so with an empty filter set no
                    // plain files appear, only folders.
                    if (!filtered(filename)) {
                        path.add(file.getPath());
                        item.add(filename);
                    }
                }
            }
        }

        FileAdapter adapter = new FileAdapter(getContext());
        _listView.setAdapter(adapter);

    }


    // returns false when the name ends with one of the filter extensions
    private boolean filtered(String filename) {

        filename = filename.toLowerCase();
        // Matching ignores case on both sides, so a filter of ".PDF" accepts report.pdf.
        for (String filter : filters) {
            if (filename.endsWith(filter.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the clicked row, which lines up with path because both lists were filled in the
        // same order.
        File sel = new File(path.get(position));

        // An unreadable folder shows an alert and leaves the current listing in place.
        if (sel.isDirectory()) {
            if (sel.canRead()) {
                getDir(path.get(position));
            } else {
                new AlertDialog.Builder(getContext())
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(
                                "[" + sel.getName() + "] folder can't be read!")
                        .setPositiveButton("OK", null).show();
            }
        } else {
            // dismiss is called before the listener runs.
            this.dismiss();
            if (selectedPathListener != null) {
                selectedPathListener.OnFileSelect(sel.getAbsolutePath());
            }
        }

    }

    /**
     * Returns only the path last given to setSelectedPath, not a file chosen by clicking.
     */
    public String getSelectedPath() {
        return _SelectedPath;
    }

    public void setSelectedPath(String path) {
        // This also moves the root, so the root and parent rows of later listings refer to the new
        // folder.
        root = path;
        this._SelectedPath = path;
        this.getDir(root);
    }

    private class FileAdapter extends ArrayAdapter {

        public FileAdapter(Context context) {
            // The adapter holds the item list that exists at construction, which is why getDir
            // creates a new adapter after replacing item.
            super(context, R.layout.dialog_file_explorer_row, item);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row is inflated afresh and shows the display name at the same position.
            View v = _context.getLayoutInflater().inflate(R.layout.dialog_file_explorer_row, null);
            TextView _lblPath = (TextView) v.findViewById(R.id.lblItemPath);
            _lblPath.setText(item.get(position));
            return v;
        }

    }

}
