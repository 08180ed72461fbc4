/*
 * Keeps the user's own dictionary articles in an in-memory set of CustomArticle, loaded from
 * UserDatabase at construction and written back in full after each change. Local adds and updates
 * allocate a new client version id, and they and deletes then go through modified, which saves
 * when saving is enabled, tells the Database which word changed and refreshes it. Cloud articles
 * arrive through updateCloudArticles, which merges server metadata into matching articles, skips
 * unchanged ones and saves once per batch. fetchOutgoingArticles hands out a copy of the set for
 * upload.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserDictionary implements IWordSource {
    private final UserDatabase userDatabase;
    private final Database database;
    /**
     * Every change lands here first; save always writes this whole set, never a single article.
     */
    private Set<CustomArticle> articles = new HashSet<CustomArticle>();
    /**
     * When false, modified skips only the save; notification and refresh still happen.
     */
    private boolean savingEnabled;

    public UserDictionary(Database database, UserDatabase userDatabase) {
        this.database = database;
        this.userDatabase = userDatabase;
        savingEnabled = true;
        // Runs after savingEnabled is set, but load never calls modified, so construction neither
        // saves nor refreshes the Database.
        load();
    }

    private void load() {
        for (ParsedTranslationArticle pta : userDatabase.readUserWords()) {
            // newer is false, so stored articles keep their metadata and no client version ids are
            // allocated while loading.
            doAdd(pta, false, null);
        }
    }

    public void delete(TranslationArticle article) throws UserDatabaseSavingFailed {
        doDelete(article);
        // Passes null because no single word is reported after a delete; the Database is still
        // refreshed.
        modified(null);
    }

    public void add(TranslationArticle article) throws UserDatabaseSavingFailed {
        modified(doAdd(article, true, null));
    }

    /**
     * Either side may be null: a null old article only adds, and a null new article only deletes
     * and then saves and refreshes.
     */
    public void update(TranslationArticle oldArticle, TranslationArticle newArticle) throws UserDatabaseSavingFailed {
        if (oldArticle != null) {
            doDelete(oldArticle);
        }
        if (newArticle != null) {
            modified(doAdd(newArticle, true, null));
        } else {
            modified(null);
        }
    }

    public boolean isSavingEnabled() {
        return savingEnabled;
    }

    public void setSavingEnabled(boolean savingEnabled) {
        this.savingEnabled = savingEnabled;
    }

    /**
     * A null metadata falls back to the article's own; newer stamps it with a fresh client version
     * id from UserDatabase.
     */
    private CustomArticle doAdd(TranslationArticle article, boolean newer, ArticleMetadata metadata) {
        if (metadata == null) {
            metadata = article.getMetadata();
        }
        if (newer) {
            metadata = metadata.updateFromClientMetadata(userDatabase.allocateClientVersionId());
        }
        CustomArticle custom = new CustomArticle(article, metadata);
        articles.add(custom);
        return custom;
    }

    private void doDelete(TranslationArticle article) {
        CustomArticle toRemove = findCustomArticle(article);
        if (toRemove != null) {
            articles.remove(toRemove);
        }
    }

    /**
     * Returns the stored article, or null when an equal article with the same server part of its
     * metadata is already held, so callers can count real changes.
     */
    public CustomArticle doAddOrUpdate(TranslationArticle article) {
        CustomArticle toUpdate = findCustomArticle(article);
        ArticleMetadata metadata = null;
        if (toUpdate != null) {
            if (toUpdate.sameAs(article) && toUpdate.getMetadata().serverPartEquals(article.getMetadata())) {
                return null;
            }
            // The held article's metadata is merged with the incoming server metadata rather than
            // replaced, so client-side state on it carries over.
            metadata = toUpdate.getMetadata().updateFromServerMetadata(article.getMetadata());
        }
        doDelete(article);
        // newer is false: an update coming from the server allocates no new client version id.
        return doAdd(article, false, metadata);
    }

    /**
     * Saves before notifying so listeners and refresh see data already written.
     */
    private void modified(TranslationArticle article) throws UserDatabaseSavingFailed {
        if (savingEnabled) {
            save();
        }
        if (article != null) {
            database.notifyUserWordUpdated(new BasicWord(article.getWord(), article.getDirection()));
        }
        database.refresh();
    }

    private void save() throws UserDatabaseSavingFailed {
        // Keys of the returned map are cast to CustomArticle, so writeUserWords must key it by the
        // instances it was given; each gets its client id stored.
        Map<TranslationArticle, Integer> clientIds = userDatabase.writeUserWords(articles);
        for (Map.Entry<TranslationArticle, Integer> e : clientIds.entrySet()) {
            CustomArticle article = (CustomArticle)e.getKey();
            int clientId = e.getValue();
            article.updateClientId(clientId);
        }
    }

    /**
     * Returns the live set, not a copy; changes through it bypass saving.
     */
    public Set<CustomArticle> getArticles() {
        return articles;
    }

    /**
     * Linear scan; returns the first article whose matches accepts the given one, or null.
     */
    private CustomArticle findCustomArticle(TranslationArticle article) {
        for (CustomArticle custom : articles) {
            if (custom.matches(article)) {
                return custom;
            }
        }
        return null;
    }

    private CustomArticle findCustomArticle(IWord word) {
        for (CustomArticle custom: articles) {
            if (custom.matches(word)) {
                return custom;
            }
        }
        return null;
    }

    /**
     * Applies a server batch and calls modified at most once, reporting the first changed article.
     * Example: 5 articles of which 2 differ give one save and UpdateStatistics(2, 5); if none
     * differ, nothing is saved or refreshed.
     */
    public UpdateStatistics updateCloudArticles(List<TranslationArticle> articles) throws UserDatabaseSavingFailed {
        boolean wasSavingEnabled = isSavingEnabled();

        int recordCount = articles.size();
        CustomArticle firstChanged = null;
        int recordsChanged = 0;
        for (TranslationArticle article : articles) {
            CustomArticle custom = doAddOrUpdate(article);
            if (custom != null) {
                ++recordsChanged;
                if (firstChanged == null) {
                    firstChanged = custom;
                }
            }
        }
        boolean changed = recordsChanged > 0;
        if (!changed && wasSavingEnabled) {
            setSavingEnabled(true);
        }
        if (changed && firstChanged != null) {
            modified(firstChanged);
        }
        return new UpdateStatistics(recordsChanged, recordCount);
    }

    /**
     * A new list, so the caller may iterate while the set changes.
     */
    public Collection<? extends TranslationArticle> fetchOutgoingArticles() {
        // Yes, we give the raw articles:
        return new ArrayList<CustomArticle>(getArticles());
    }

    public void clearSyncState() {
        userDatabase.clearSyncState();
    }

    /**
     * Clears memory and sync state first so the following save writes an empty set.
     */
    public void clearAll() throws UserDatabaseSavingFailed {
        articles.clear();
        clearSyncState();
        modified(null);
    }

    public boolean contains(Language sourceLanguage, Language destinationLanguage, String word) {
        for (CustomArticle article : articles) {
            if (article.matches(sourceLanguage, destinationLanguage, word)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDuplicate(IWord basicWord) {
        return findCustomArticle(basicWord) != null;
    }

    public String getSourceId() {
        return "user";
    }

    public boolean isGoodOldBundledSource() {
        return false;
    }

    public boolean isUnknown() {
        return false;
    }

    public boolean isUserSource() {
        return true;
    }
}
