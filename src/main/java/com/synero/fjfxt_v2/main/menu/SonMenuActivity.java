/*
 * Shows the child entries of the current app in a list with a back button in the title bar;
 * tapping a row opens that entry through MenuConfig.gotoMenuItem.
 */
package com.synero.fjfxt_v2.main.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.MenuConfig;

import org.json.JSONObject;

public class SonMenuActivity extends BaseActivity implements View.OnClickListener {

    private ListView mSonMenu;

    @Override
    public void onBeforeInit(Bundle savedInstanceState) {

    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }

    @Override
    public void initComponent() {
        super.initComponent();
        // The layout must be set before findViewById, or the list lookup finds nothing.
        setContentView(R.layout.menu_son);
        mSonMenu = (ListView) findViewById(R.id.lvSonMenu);
    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        // getApp() supplies the app JSON whose APPNODE array SonMenuAdapter filters.
        SonMenuAdapter adapter = new SonMenuAdapter(this, this.getApp());
        mSonMenu.setAdapter(adapter);
        mSonMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is read from the tag SonMenuAdapter.getView set, not looked up by
                // position.
                JSONObject son = (JSONObject) view.getTag();
                MenuConfig.gotoMenuItem(SonMenuActivity.this, son);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title bar's left button is handled; it closes this screen.
            case R.id.ibLeftButton:
                finish();
                break;
        }
    }

}
