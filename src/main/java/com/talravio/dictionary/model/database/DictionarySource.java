/*
 * Splits a user dictionary's articles over the buckets of a given scheme and builds one
 * DictionaryBucket per bucket definition. Each article's word becomes a strict-boundary Query, and
 * the scheme's findBucket picks the list the article joins. The lists are then turned into arrays,
 * and the scheme assembles the resulting buckets into a set.
 */
package com.talravio.dictionary.model.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DictionarySource extends Source {
    private final Database database;
    private final UserDictionary dictionary;

    public DictionarySource(Database database, UserDictionary dictionary) {
        if (database == null) { throw new NullPointerException("database is null"); }
        if (dictionary == null) { throw new NullPointerException("dictionary is null"); }
        this.database = database;
        this.dictionary = dictionary;
    }

    public BucketSet loadBuckets(BucketScheme bucketScheme) {
        BucketDef[] bucketDefs = bucketScheme.getBucketDefs();
        int bucketCount = bucketDefs.length;
        // There is one list per bucket definition, in the same order, so the index from findBucket
        // selects the matching list. An index outside 0..bucketCount-1 would throw
        // IndexOutOfBoundsException at get.
        List<List<CustomArticle>> bucketArticleLists = new ArrayList<>();
        for (int i = 0; i < bucketCount; ++i) {
            bucketArticleLists.add(new ArrayList<>());
        }
        // Split the articles into buckets
        Collection<CustomArticle> articles = dictionary.getArticles();
        for (CustomArticle article : articles) {
            String word = article.getWord();
            Query query = new Query(word, null, null, SearchMode.STRICT_BOUNDARY);
            int index = bucketScheme.findBucket(query).getIndex();
            List<CustomArticle> articleList = bucketArticleLists.get(index);
            articleList.add(article);
        }

        // Create the dictionary buckets
        Bucket[] buckets = new Bucket[bucketCount];
        for (int i = 0; i < bucketCount; ++i) {
            List<CustomArticle> articleList = bucketArticleLists.get(i);
            // A bucket with no articles still gets a DictionaryBucket over an empty array, which
            // keeps buckets[i] paired with bucketDefs[i].
            buckets[i] = new DictionaryBucket(database, getWordSource(), bucketDefs[i],
                    articleList.toArray(new CustomArticle[articleList.size()]));
        }
        return bucketScheme.createBucketSet(buckets);
    }

    /**
     * The dictionary itself is the word source handed to every bucket.
     */
    public IWordSource getWordSource() {
        return dictionary;
    }
}
