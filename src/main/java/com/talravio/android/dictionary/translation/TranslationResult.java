/*
 * Represents the outcome of a translation request as one of six subclasses, each dispatched
 * through switchOnType to the matching method of a caller-supplied Switch. Every result keeps the
 * request it answers, and the shared constructor rejects a null request with a
 * NullPointerException. Subclasses add only the data their case needs: a credit count, a feature
 * status, an error, or the engine and translated text.
 */
package com.talravio.android.dictionary.translation;

import com.talravio.android.dictionary.activities.util.FeatureStatus;
import com.talravio.android.dictionary.translation.TranslationEngine.TranslationError;

public abstract class TranslationResult {
    private final TranslationRequest request;

    public TranslationResult(TranslationRequest task) {
        super();
        if (task == null)
            throw new NullPointerException("task is null");
        this.request = task;
    }

    public TranslationRequest getRequest() {
        return request;
    }
    
    /**
     * Each subclass calls exactly one Switch method with itself, so callers handle results without
     * instanceof checks.
     */
    public abstract void switchOnType(Switch caseClause);
    
    /**
     * Adding a result kind means adding a method here, which every implementing handler must then
     * provide.
     */
    public interface Switch {
        public void succeeded(Succeeded translation);
        public void failed(Failed failed);
        public void cancelled(Cancelled cancelled);
        public void notEnoughCredits(NotEnoughCredits notEnoughCredits);
        public void disabled(Disabled disabled);
        public void displayAd(DisplayAd displayAd);
    }
    
    static public class DisplayAd extends TranslationResult {
        private FeatureStatus status;
        private final int creditsRequired;
        /**
         * Records the credit count passed by the creator, read back through getCreditsRequired.
         */
        public DisplayAd(TranslationRequest request, int credits) {
            super(request);
            this.creditsRequired = credits;
        }
        @Override
        public void switchOnType(Switch caseClause) {
            caseClause.displayAd(this);
        }
        public int getCreditsRequired() {
            return creditsRequired;
        }
    }
    
    static public class Disabled extends TranslationResult {
        private FeatureStatus status;
        /**
         * status is stored as given, without a null check.
         */
        public Disabled(TranslationRequest request, FeatureStatus status) {
            super(request);
            this.status = status;
        }
        public FeatureStatus getStatus() {
            return status;
        }
        @Override
        public void switchOnType(Switch caseClause) {
            caseClause.disabled(this);
        }
    }
    
    static public class NotEnoughCredits extends TranslationResult {
        private FeatureStatus status;
        private final int creditsRequired;
        /**
         * Carries the credit cost passed by the creator, read back through getCreditsRequired.
         */
        public NotEnoughCredits(TranslationRequest request, int credits) {
            super(request);
            this.creditsRequired = credits;
        }
        @Override
        public void switchOnType(Switch caseClause) {
            caseClause.notEnoughCredits(this);
        }
        public int getCreditsRequired() {
            return creditsRequired;
        }
    }
    
    /**
     * Carries nothing beyond the request.
     */
    static public class Cancelled extends TranslationResult {
        public Cancelled(TranslationRequest request) {
            super(request);
        }
        @Override
        public void switchOnType(Switch caseClause) {
            caseClause.cancelled(this);
        }
    }
    
    static public class Failed extends TranslationResult {
        private final TranslationError error;
        /**
         * The error is stored without a null check, unlike the request.
         */
        public Failed(TranslationRequest request, TranslationError error) {
            super(request);
            this.error = error;
        }
        public TranslationError getError() {
            return error;
        }
        @Override
        public void switchOnType(Switch caseClause) {
            caseClause.failed(this);
        }
    }

    static public class Succeeded extends TranslationResult {
        private final TranslationEngine engine;
        private final String text;
        /**
         * Unlike the other results, both the engine that produced the text and the text itself
         * must be non-null.
         */
        public Succeeded(TranslationRequest request, TranslationEngine engine, String text) {
            super(request);
            if (engine == null)
                throw new NullPointerException("engine is null");
            if (text == null)
                throw new NullPointerException("text is null");
            this.engine = engine;
            this.text = text;
        }
        public TranslationEngine getEngine() {
            return engine;
        }
        public String getText() {
            return text;
        }
        @Override
        public void switchOnType(Switch caseClause) {
            caseClause.succeeded(this);
        }
    }
}
