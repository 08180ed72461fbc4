package com.belrelix.dictionary.cloud;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Collection;
import java.util.List;

/**
 * What the cloud needs from the local database: user articles in and out, and the unlock state.
 */
public interface ICloudAwareDatabase {
    Direction createDirectionForWord(IWord word);

    UpdateStatistics updateArticles(List<TranslationArticle> articlesToModify) throws UserDatabaseSavingFailed;

    /** All user articles, to be sent to the server. */
    Collection<? extends TranslationArticle> fetchOutgoingArticles();

    void clearSyncState();

    void setFullDatabaseUnlocked(boolean unlocked);

    void increaseTranslationCredits(int creditsToAdd);
}
