/*
 * Turns a stored article string into a translation article that reports itself as not editable.
 * parse() splits the text into a header, senses and examples, converts each sense and example
 * through WordMeaning and WordExample, and hands the results to the constructor. The constructor
 * rejects null for every part except the alternative form. The getters return the stored objects
 * without copying them.
 */
package com.talravio.dictionary.model.bundled;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;

import java.util.ArrayList;
import java.util.List;

public class ParsedTranslationArticle implements TranslationArticle {

    private final IWord word;
    private final Direction direction;
    private final ArticleMetadata metadata;
    private final List<WordMeaning> meanings;
    private final String gender;
    private final String alternative;
    private final List<WordExample> examples;
    
    @SuppressWarnings("unused")
    private static final String TAG="ParsedTranslationArticle";
    
    /**
     * alternative may be null, since parse() passes null when the header has fewer than three
     * fields; every other argument throws NullPointerException when null.
     */
    public ParsedTranslationArticle(IWord word, String alternative, Direction direction, ArticleMetadata metadata, List<WordMeaning> meanings,
            String gender, List<WordExample> examples) {
        super();

        if (word==null)
            throw new NullPointerException("word is null");
        
        if (direction==null)
            throw new NullPointerException("direction is null");
        
        if (metadata==null)
            throw new NullPointerException("metadata is null");
            
        if (meanings==null)
            throw new NullPointerException("senses is null");
        
        if (gender==null)
            throw new NullPointerException("gender is null");
                
        if (examples==null)
            throw new NullPointerException("examples is null");
        
        this.word=word;
        this.alternative=alternative;
        this.direction=direction;
        this.metadata=metadata;
        this.meanings=meanings;
        this.gender=gender;
        this.examples=examples;
    }



    @Override
    public boolean isEditable() {
        return false;
    }
    
    @Override
    public String getWord() {
        // Delegates to the wrapped IWord, which getBasicWord() returns whole.
        return word.getWord();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.talravio.dictionary.model.translation.TranslationArticle#getAlternativeForm()
     */
    @Override
    public String getAlternativeForm() {
        return alternative;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public List<WordMeaning> getMeanings() {
        return meanings;
    }

    @Override
    public List<WordExample> getExamples() {
        return examples;
    }
    
    public static ParsedTranslationArticle parse(IWord word, ArticleMetadata metadata, Direction direction, String articleAsString) {
        
        // Paragraphs are separated by three newlines and come in the order header, senses,
        // associated senses, examples; the later ones may be missing. An empty article string
        // still yields one empty header, and so an empty gender, no meanings and no examples.
        String[] paragraphs=articleAsString.split("\n\n\n");
        
        String [] headerArray; 
        String [] sensesArray; 
        String [] asnsArray;
        String [] examplesArray; 
        
        // Header fields are split on "~~". Field 0 is the gender and field 2 the alternative form;
        // field 1 is not read here.
        headerArray=paragraphs[0].split("~~");
        // A missing paragraph becomes a single empty string, the same shape String.split gives for
        // an empty paragraph, so the checks below treat both cases as having no entries.
        sensesArray=(paragraphs.length>=2)?paragraphs[1].split("\n~~~~~\n"):(new String[]{""});
        asnsArray=(paragraphs.length>=3)?paragraphs[2].split("\n~~~~~\n"):(new String[]{""});
        examplesArray=(paragraphs.length>=4)?paragraphs[3].split("\n~~~~~\n"):(new String[]{""});
        
        if (sensesArray.length==1 && sensesArray[0].length()==0)
            sensesArray=new String[0];

        if (asnsArray.length==1 && asnsArray[0].length()==0) {
            // no associated senses
        }
        
        if (examplesArray.length==1 && examplesArray[0].length()==0)
            examplesArray=new String[0];

        // Every '#' is removed from the gender field; for example, the header "#m~~x~~Haus" gives
        // gender "m" and alternative "Haus".
        String gender=headerArray[0].replace("#", "");
        String alternative=(headerArray.length>=3)?headerArray[2]:null;
        
        // Worked case: "#f\n\n\none\n~~~~~\ntwo" gives two meanings, "one" and "two", and, with no
        // fourth paragraph, an empty examples list.
        List<WordMeaning> meanings=new ArrayList<WordMeaning>(sensesArray.length);
        for (int i=0;i<sensesArray.length; i++) {
            meanings.add(WordMeaning.parse(direction,sensesArray[i],null));
        }
        
        List<WordExample> examples=new ArrayList<WordExample>();
        // Each example block is parsed with the article's direction, in the same order as in the
        // text.
        for (int i=0;i<examplesArray.length; i++) {
            examples.add(WordExample.parse(direction,examplesArray[i]));
        }
        
        return new ParsedTranslationArticle(word,alternative,direction,metadata,meanings,gender,examples);
    }



    /*
     * (non-Javadoc)
     * 
     * @see com.talravio.dictionary.model.translation.TranslationArticle#getMetadata()
     */
    @Override
    public ArticleMetadata getMetadata() {
        return metadata;
    }



    /*
     * (non-Javadoc)
     * 
     * @see com.talravio.dictionary.model.translation.TranslationArticle#getBasicWord()
     */
    @Override
    public IWord getBasicWord() {
        return word;
    }
    
}
