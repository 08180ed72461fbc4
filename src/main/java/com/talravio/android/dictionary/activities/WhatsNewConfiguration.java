/*
 * Bundles a label with the resource ids of three arrays (images, titles, descriptions) and offers
 * three fixed instances of that bundle. Callers read the ids through the getters, and current
 * returns the FREEMIUM instance for any model passed in.
 */
package com.talravio.android.dictionary.activities;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;

public class WhatsNewConfiguration
{
    /**
     * Each fixed instance pairs its label with its own images, titles and descriptions array
     * resources.
     */
    public static final WhatsNewConfiguration FREEMIUM = new WhatsNewConfiguration("freemium", R.array.whatsnew_freemium_images, R.array.whatsnew_freemium_titles, R.array.whatsnew_freemium_descriptions);
    public static final WhatsNewConfiguration FREE = new WhatsNewConfiguration("free", R.array.whatsnew_free_images, R.array.whatsnew_free_titles, R.array.whatsnew_free_descriptions);
    public static final WhatsNewConfiguration PAID = new WhatsNewConfiguration("paid", R.array.whatsnew_paid_images, R.array.whatsnew_paid_titles, R.array.whatsnew_paid_descriptions);

    private final String id;
    private final int imagesId;
    private final int titlesId;
    private final int descriptionsId;

    public WhatsNewConfiguration(String id, int imagesId, int titlesId, int descriptionsId)
    {
        this.id = id;
        this.imagesId = imagesId;
        this.titlesId = titlesId;
        this.descriptionsId = descriptionsId;
    }

    public int getImagesId()
    {
        return this.imagesId;
    }

    public int getTitlesId()
    {
        return titlesId;
    }

    public int getDescriptionsId()
    {
        return descriptionsId;
    }

    public static WhatsNewConfiguration current(DictionaryModel model)
    {
        // The model argument is not read here, so every caller gets the same instance.
        return FREEMIUM;
    }
}
