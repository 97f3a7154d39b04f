/*
 * Lists every saved drawn-line digest on a scrolling page and lets the user delete them one at a
 * time. onCreate builds the container and calls refreshList. refreshList gets all digests from
 * loadDigests, which scans PbLineDataManager's local folder, and then rebuilds the rows. Each
 * delete button calls deleteLines with its own digest and then calls refreshList again, so the
 * list is reloaded from disk after every delete.
 */
package com.galrero.pbmobile.stockdetail;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.line.PbLineDataManager;
import com.galrero.pbmobile.customui.render.line.PbLineType;
import com.galrero.pbmobile.customui.render.line.lines.PbLineDigest;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 画线管理：列出本地保存了画线的合约和周期，可逐项删除
 */
public class PbDrawLineManagerActivity extends AppCompatActivity {
    private LinearLayout listLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.IDS_LINE_MANAGER);
        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = PbViewTools.dip2px(this, 12);
        listLayout.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(listLayout);
        setContentView(scrollView);
        refreshList();
    }

    /**
     * 所有本地画线文件里的摘要，每个合约每个周期一项
     */
    public ArrayList<PbLineDigest> loadDigests() {
        ArrayList<PbLineDigest> digests = new ArrayList<>();
        PbLineDataManager manager = PbLineDataManager.getInstance();
        File dir = new File(manager.getLocalFolderPath());
        // File.list returns null when the folder is missing or cannot be read. In that case an
        // empty list comes back and the page shows the empty text.
        String[] names = dir.list();
        if (names == null) {
            return digests;
        }
        // Sorting the file names keeps the row order the same between refreshes, since File.list
        // guarantees no order.
        Arrays.sort(names);
        for (String name : names) {
            // Only files ending in PostFix are read. Any other file in the folder is skipped.
            if (!name.endsWith(PbLineDataManager.PostFix)) {
                continue;
            }
            ArrayList<PbLineDigest> fileDigests = manager.getLineDigestFromLocal(name);
            // A file that yields a null digest list adds nothing.
            if (fileDigests != null) {
                digests.addAll(fileDigests);
            }
        }
        return digests;
    }

    private void refreshList() {
        // Old rows are removed first, because this method runs again after each delete.
        listLayout.removeAllViews();
        ArrayList<PbLineDigest> digests = loadDigests();
        if (digests.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(R.string.IDS_LINE_MANAGER_EMPTY);
            listLayout.addView(empty);
            return;
        }
        for (PbLineDigest digest : digests) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView text = new TextView(this);
            StringBuilder types = new StringBuilder();
            // Line type names from chinaNameArray are joined with '、'. For example, two types give
            // "A、B".
            for (Integer type : digest.lineTypes) {
                if (types.length() > 0) {
                    types.append('、');
                }
                types.append(PbLineType.chinaNameArray.get(type));
            }
            // The row text is the name, the contract id in brackets, the cycle label and the cycle
            // name. The line types go on a second line.
            text.setText(digest.name + "(" + digest.contractId + ") " + getString(R.string.IDS_LINE_MANAGER_CYCLE) + PbCycleBean.getCycleName(digest.cycle)
                    + "\n" + types);
            // Width 0 with weight 1 lets the text take all the room the delete button leaves.
            text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(text);
            Button delete = new Button(this);
            delete.setText(R.string.IDS_LINE_MANAGER_DELETE);
            // The lambda keeps this row's digest, so the button deletes exactly the lines this row
            // shows.
            delete.setOnClickListener(v -> {
                PbLineDataManager.getInstance().deleteLines(digest);
                refreshList();
            });
            row.addView(delete);
            listLayout.addView(row);
        }
    }
}
