/*
 * Lets the user pick a head picture from a grid supplied by SelectHeadPicGridAdapter. Tapping a
 * cell stores its position in the adapter and refreshes the grid. The header's select button
 * returns that stored position to the caller as the "position" extra with RESULT_OK, while back
 * just finishes, leaving the default canceled result.
 */
package com.vallalor.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.vallalor.common.ActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.Header2ButtonsVallalor;
import com.vallalor.control.SelectHeadPicGridAdapter;

public class VallalorHeadPicSelect extends ActivityWithoutStatusAndNavigationBar{
    
    private ButtonVallalor cmButton_select_headPicSelect;
    private ButtonVallalor cmButton_back_headPicSelect;
    private Header2ButtonsVallalor cmHead2Button_headPicSelect;
    private GridView mGrv_showHeadPic;
    private SelectHeadPicGridAdapter mSelectHPGridAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutHeadPic();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * The layout must be set before the header buttons and grid are looked up, which is why the
     * two init steps run after it.
     */
    private void setLayoutHeadPic() {

        setContentView(R.layout.headpic_select);

        initWidgetHeadPic();

        initGridViewHeadPic();
    }

    private void initWidgetHeadPic() {

        cmHead2Button_headPicSelect = (Header2ButtonsVallalor)findViewById(R.id.head_headpic_select);
        cmButton_select_headPicSelect = (ButtonVallalor)cmHead2Button_headPicSelect.findViewById(R.id.cm_btn_button1);
        cmButton_back_headPicSelect = (ButtonVallalor)cmHead2Button_headPicSelect.findViewById(R.id.cm_btn_back);

        // One listener class serves both buttons and tells them apart by view id.
        cmButton_select_headPicSelect.setOnClickListener(new OnClickHeadPicSelect());
        cmButton_back_headPicSelect.setOnClickListener(new OnClickHeadPicSelect());

    }
    
    private void initGridViewHeadPic() {
        mSelectHPGridAdapter = new SelectHeadPicGridAdapter(this);
        mGrv_showHeadPic = (GridView)findViewById(R.id.headpic_gridview);
        mGrv_showHeadPic.setAdapter(mSelectHPGridAdapter);
        // Taps only record the position; nothing is returned until the select button is pressed.
        mGrv_showHeadPic.setOnItemClickListener(new OnItemClickListener());
    }

    class OnClickHeadPicSelect implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.cm_btn_button1) {
                // The chosen cell goes back as "position", -1 when none was tapped.
                setResult(RESULT_OK, new Intent().putExtra("position", mSelectHPGridAdapter.getClickPos()));
                finish();
            } else if (viewId == R.id.cm_btn_back) {

                finish();
            }
        }
    }
    
    /**
     * Shares the simple name of the framework interface it implements, which is why the implements
     * clause uses the fully qualified name.
     */
    class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position is kept in the adapter, where the select button later reads it;
            // notifyDataSetChanged makes the grid rebind its cells with the new position.
            mSelectHPGridAdapter.setClickPos(position);
            mSelectHPGridAdapter.notifyDataSetChanged();
        }
    }

}
