package com.draberen.doreen;

import android.content.Context;
import android.content.Intent;

import com.draberen.doreen.entity.ItemSection;

/**
 *
 * Class to work out the intent required for a particular app section from the section ID.
 *
 */
public class VCManager {

    private Context mContext;

    public VCManager(Context context) {

        mContext = context;

    }

    /**
     * Return the intent (or activity start instance) for the required app section.
     *
     * @param section The app section that has been selected by the user
     *
     * @return Intent with correct settings for selected app section
     */
    public Intent getIntentForSection(ItemSection section) {
        // Returns null for any section type ID not listed below, so callers must handle a null
        // intent.
        Intent nextIntent = null;
        switch (section.getSectionTypeID()) {
            case 1:
                // Content List
                nextIntent = ContentListActivity.newInstance(mContext, section.getSectionID());
                break;

            case 2:
                // Content Page
                nextIntent = ContentActivity.newInstance(mContext, section.getSectionID(), section.getContent());
                break;

            // Type 13 has no break and falls through to type 6, so shopping lists and product
            // lists open the same product list screen. The section ID is passed for both ID
            // arguments.
            case 13:
                // Shopping List
            case 6:
                // Product List
                nextIntent = ProductListActivity.newInstance(mContext, section.getSectionID(), section.getSectionID(), "", section.getSectionName());
                break;

            case 7:
                // Webview
                nextIntent = WebActivity.newInstance(mContext, section.getContent(), section.getSectionName());
                break;

            case 8:
                // Bespoke Function
                nextIntent = BespokeActivity.newInstance(mContext, section.getSectionID());
                break;

            case 9:
                // RSS
                nextIntent = RSSActivity.newInstance(mContext, section.getSectionID());
                break;

            case 10:
                // Gallery
                nextIntent = GalleryActivity.newInstance(mContext, section.getSectionID());
                break;

            case 11:
                // Branch Listing
                nextIntent = BranchListActivity.newInstance(mContext, section.getSectionID(), "", section.getSectionName());
                break;

            case 15:
                // Webshop
                nextIntent = WebshopCategoryActivity.newInstance(mContext, section.getSectionID(), 0, "Top", -1, null, false);
                break;

            default:

        }
        return nextIntent;
    }

}
