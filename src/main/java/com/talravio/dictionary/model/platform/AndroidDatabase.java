/*
 * Binds the shared Database to Android by supplying a SQLite-backed user database, a phrase list
 * that forwards to it, and page files read from the app's assets. It also connects a Cloud object
 * to this database through an anonymous ICloudAwareDatabase adapter. That adapter forwards sync
 * calls to the user dictionary, maps unlock state to the free flag and the root model's ad
 * setting, and passes credit top-ups to the translation coordinator. The context is assigned
 * before super.initialize() because the factory overrides below read it.
 */
package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.util.Log;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.database.MyPhrases;
import com.talravio.dictionary.model.database.PageFile;
import com.talravio.dictionary.model.database.UserDatabase;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.ICloudAwareDatabase;
import com.belrelix.dictionary.cloud.ui.CloudUI;

import java.util.Collection;
import java.util.List;

public class AndroidDatabase extends Database {

	/**
	 * Public so AndroidUserDatabase can open its SQLite file with it; openPageFile also uses it
	 * for asset access.
	 */
	public final Context context;

	private Cloud cloud;
	
	public AndroidDatabase(Context context, Language databaseLanguage, final DictionaryModel rootModel) {
		super(databaseLanguage, true);
		if (context == null) {
			throw new NullPointerException("context is null");
		}
		this.context = context;
		super.initialize();
		// The database starts in free mode; only the cloud adapter's setFullDatabaseUnlocked
		// changes it afterwards.
		setFree(true);
		
		// Created after initialize() and setFree(true), so the database is fully set up before the
		// cloud can call back into it.
		this.cloud = new Cloud(context, new CloudUI(context), new ICloudAwareDatabase() {
			@Override
			public Direction createDirectionForWord(IWord word) {
				return word.getDirection(AndroidDatabase.this);
			}

			@Override
			public UpdateStatistics updateArticles(List<TranslationArticle> articlesToModify) throws UserDatabaseSavingFailed {
				return getUserDictionary().updateCloudArticles(articlesToModify);
			}

			@Override
			public Collection<? extends TranslationArticle> fetchOutgoingArticles() {
				return getUserDictionary().fetchOutgoingArticles();
			}

			@Override
			public void clearSyncState() {
				getUserDictionary().clearSyncState();
			}

			@Override
			public void setFullDatabaseUnlocked(boolean unlocked) {
				Log.i(AndroidDatabase.class.getSimpleName(), "setFullDatabaseUnlocked: " + unlocked);
				// unlocked true maps to free false, and setFree runs only on a change. For
				// example, unlocked=true while isFree() is true calls setFree(false), while a
				// repeat call skips it. The ad flag is updated on every call.
				boolean isFree = !unlocked;
				if (isFree != isFree()) {
					setFree(isFree);
				}
				rootModel.setHideAds(unlocked);
			}

			@Override
			public void increaseTranslationCredits(int creditsToAdd) {
				rootModel.getTranslationCoordinator().increasePrimaryCredits(creditsToAdd);
			}
		});
	}

	public Cloud getCloud() {
		return cloud;
	}

	@Override
	protected MyPhrases createMyPhrases() {
		return new AndroidMyPhrases(this);
	}

	@Override
	protected UserDatabase createUserDatabase() {
		return new AndroidUserDatabase(this);
	}
	
	@Override
	protected PageFile openPageFile(String name, int cacheSize) {
		// Page files are prefixed with the foreign language's short name. With short name fr and
		// name pages, the asset opened is fr-pages.
		return new AndroidPageFile(context, getForeignLanguage().getShortName() + "-" + name, cacheSize);
	}
}
