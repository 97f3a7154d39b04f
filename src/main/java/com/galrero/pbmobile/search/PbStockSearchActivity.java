/*
 * Runs search on each change of the input text, rebuilding results and the adapter's rows together
 * so that a tapped row's position indexes the same item in results. The list searched is whatever
 * PbSearchManager holds at that keystroke. A tap hands the item's market, code and group flag to
 * the UI manager.
 */
package com.galrero.pbmobile.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Contract search: the contracts whose code or name starts with (or, for names, contains) the
 * text typed, at most 50; a tap opens the contract's detail page (801001).
 */
public class PbStockSearchActivity extends Activity {

    /**
     * Caps both results and the adapter; search stops scanning as soon as the 50th match is added.
     */
    static final int MAX_RESULTS = 50;

    /**
     * Parallel to the adapter's rows: entry i is the item shown on row i, which the click listener
     * relies on.
     */
    private final ArrayList<PbStockSearchDataItem> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        input.setHint("输入合约代码或名称");
        root.addView(input);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // position maps straight into results because search fills results and the adapter in the
        // same order.
        list.setOnItemClickListener((parent, view, position, id) -> openDetail(results.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(-1, -1));
        setContentView(root);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches on every edit, deletions included, so an emptied field clears the list.
                search(s.toString());
            }
        });
    }

    void search(String text) {
        results.clear();
        adapter.clear();
        // Code matching ignores case and surrounding spaces: typing " rb " gives the key "RB",
        // which matches the code "rb2405" as "RB2405". A blank input gives an empty key, which
        // skips the scan and leaves the list empty.
        String key = text.trim().toUpperCase(Locale.US);
        if (!key.isEmpty()) {
            ArrayList<PbStockSearchDataItem> all = PbSearchManager.getInstance().getSearchList();
            if (all != null) {
                for (PbStockSearchDataItem item : all) {
                    String code = item.code == null ? "" : item.code.toUpperCase(Locale.US);
                    String name = item.name == null ? "" : item.name;
                    // Names are matched against the trimmed text as typed, not the upper-cased
                    // key, so a name match is case-sensitive and may sit anywhere in the name; a
                    // null code or name counts as empty and matches neither.
                    if (code.startsWith(key) || name.contains(text.trim())) {
                        results.add(item);
                        adapter.add(item.code + "  " + name);
                        // The check follows the add, so when more contracts match the list ends
                        // with exactly MAX_RESULTS entries.
                        if (results.size() >= MAX_RESULTS) {
                            break;
                        }
                    }
                }
            }
        }
        // Runs even when the key was empty, so the cleared list is redrawn.
        adapter.notifyDataSetChanged();
    }

    private void openDetail(PbStockSearchDataItem item) {
        Intent intent = new Intent();
        intent.putExtra("market", item.market);
        intent.putExtra("code", item.code);
        // These three extras name the contract for the detail page that the command below opens.
        intent.putExtra("groupflag", item.groupFlag);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, this, intent, false));
    }
}
