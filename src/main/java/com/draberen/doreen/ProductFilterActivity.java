/*
 * Builds a filter screen for a section from filter definitions stored in the local database. Each
 * filter gets a heading and a RadioGroup of its options, with one option pre-checked from the
 * saved selection, or the option with sequence 0 when nothing is saved. Any change of selection is
 * written back at once through sectionFilterUpdateSelected, using the option object stored in each
 * button's tag.
 */
package com.draberen.doreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemSectionFilter;
import com.draberen.doreen.entity.ItemSectionFilterOption;

import java.util.ArrayList;

public class ProductFilterActivity extends BaseActivity {

    /**
     * Extra key written by newInstance and read in onCreate.
     */
    private static final String ARG_PARAM1 = "sectionID";
    private String mSectionID;

    /**
     * Launch Activity details
     * @param context
     * @param sectionID
     * @return  Intent
     */
    public static Intent newInstance(Context context, String sectionID) {
        Intent intent = new Intent(context, ProductFilterActivity.class);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, sectionID);
        intent.putExtras(args);
        return intent;
    }

    public ProductFilterActivity() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);   // dummy container represents location of main data
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.activity_product_filter, null, false);

        frameLayout.addView(view);

        mSectionID = getIntent().getStringExtra(ARG_PARAM1);

        setHeading("Product Search Filter");

        DBMainConnector db = DBMainConnector.getManager(this);

        ArrayList<ItemSectionFilter> filterList = db.sectionFilterList(mSectionID);

        LinearLayout ll = (LinearLayout) findViewById(R.id.sectionfilterlayout);

        // Each filter's buttons get IDs from their own block of 1000: the first filter uses 1000,
        // 1001 and so on, the second starts at 2000. IDs stay distinct while a filter has fewer
        // than 1000 options.
        int buttonGroupID = 0;
        for (ItemSectionFilter filter: filterList)
        {
            TextView tv = new TextView(this);
            tv.setPadding(5,5,5,5);
            tv.setTextSize(24);
            tv.setText(filter.getFilterName());

            ll.addView(tv);

            ArrayList<ItemSectionFilterOption> optionList = DBMainConnector.getManager(this).sectionFilterOptionList(mSectionID, filter.getFilterID());

            RadioGroup rg = new RadioGroup(this);
            rg.setPadding(5,5,5,5);

            buttonGroupID += 1000;
            int buttonIndex = buttonGroupID;

            for ( ItemSectionFilterOption option: optionList ) {
                RadioButton rb = new RadioButton(this);

                rb.setId(buttonIndex);
                rb.setText(option.getFilterValue());
                rb.setTag(option);

                // With no saved selection, the option with sequence 0 is checked. With a saved
                // value, the option whose value equals it is checked.
                if ((filter.getSelectedValue() == null) || (filter.getSelectedValue().isEmpty())) {
                    if (option.getSequence() == 0) {
                        rb.setChecked(true);
                    }
                }

                if (filter.getSelectedValue() != null && filter.getSelectedValue().equals(option.getFilterValue())) {
                    rb.setChecked(true);
                }


                rg.addView(rb);

                buttonIndex = buttonIndex + 1;
            }

            ll.addView(rg);


            // The listener is attached after the initial setChecked calls, so pre-checking does
            // not write to the database.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // The tag set when the button was built carries the option that is saved as
                    // the new selection.
                    RadioButton button = (RadioButton) group.findViewById(checkedId);
                    ItemSectionFilterOption option = (ItemSectionFilterOption) button.getTag();

                    DBMainConnector.getManager(getBaseContext()).sectionFilterUpdateSelected(option);
                }
            });

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
