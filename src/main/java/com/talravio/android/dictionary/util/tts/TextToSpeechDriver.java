/*
 * Speaks dictionary text either through the device's speech engine or by streaming audio from an
 * online speech endpoint through a MediaPlayer. The constructor calls initialize(), which builds
 * one TextToSpeech and one MediaPlayer that every later call shares, and shutdown() releases both.
 * play() routes each request by its method. The local path sets the engine locale and speaks at
 * the rate stored in shared preferences. The online path builds a request URI and prepares the
 * player asynchronously, and listener fields start playback and log completion or errors.
 */
package com.talravio.android.dictionary.util.tts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@TargetApi(15)
public class TextToSpeechDriver implements ITextToSpeechDriver{

    /**
     * Shared by the engine, the player's data source, the preference lookups and the Toast shown
     * in play().
     */
    private Context context;
    private TextToSpeech tts;
    private Locale defaultLocale;
    private MediaPlayer player;
    private final SharedPreferences preferences;

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG=this.getClass().getName();

    /**
     * Stays false until the engine reports a successful init. Below API 15 no init listener is
     * registered, so it never becomes true there, and shutdown() clears it again.
     */
    private boolean attachedToEngine=false;      

    /**
     * Called asynchronously once the engine finishes binding; only then are the default locale and
     * the progress listener applied to the engine.
     */
    private TextToSpeech.OnInitListener ttsInitListener=new TextToSpeech.OnInitListener() {

        /* (non-Javadoc)
         * @see android.speech.tts.TextToSpeech.OnInitListener#onInit(int)
         */
        @Override
        public void onInit(int status) {
            if (status==TextToSpeech.SUCCESS) {
                Log.i(TAG,"TTS is available");
                Log.i(TAG,"Setting default locale to "+defaultLocale.getLanguage());
                // A null defaultLocale from the constructor would already throw in the log line
                // above, before this call is reached.
                tts.setLanguage(defaultLocale);

                // These callbacks only log. The utterance id they receive is the spoken text
                // itself, as set in playUsingLocal().
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener (){

                    @Override
                    public void onStart(String utteranceId) {
                        Log.i(TAG,"Local TTS started for: "+utteranceId);    
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        Log.i(TAG,"Local TTS completed for: "+utteranceId);    
                    }

                    @Override
                    public void onError(String utteranceId) {
                        Log.i(TAG,"Local TTS error for: "+utteranceId);    
                    }});

                attachedToEngine=true;

            }
            else {
                Log.i(TAG,"TTS is not available");
                attachedToEngine=false;
            }            
        }};

        /**
         * Field initializers, including the three player listeners declared further down, run
         * before this body, so they are already set when initialize() attaches them.
         */
        public TextToSpeechDriver(Context context, Locale defaultLocale) {
            this.context=context;
            this.defaultLocale=defaultLocale;
            preferences= PreferenceManager.getDefaultSharedPreferences(context);
            initialize();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.talravio.android.dictionary.util.tts.ITextToSpeechDriver#isAttachedToEngine()
         */
        @Override
        public boolean isAttachedToEngine() {
            return attachedToEngine;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.talravio.android.dictionary.util.tts.ITextToSpeechDriver#initialize()
         */
        @SuppressWarnings("deprecation")
        @Override
        public void initialize() {
            Log.i(TAG,"Initializing...");
            if (isLocalTTSSupported()) {
                Log.i(TAG,"Local TTS is supported, using TTSInitListener");
                // Binding starts here; isAttachedToEngine() reports false until ttsInitListener
                // fires with SUCCESS.
                tts=new TextToSpeech(context, ttsInitListener);
            } else {
                // Below API 15 the engine is still created, because play() uses it for locale
                // checks, but without an init callback.
                tts=new TextToSpeech(context,  null);
            }

            // The player serves only the online path; its listeners are attached once here rather
            // than for each request.
            player=new MediaPlayer();

            player.setOnPreparedListener(playerPreparedListener);
            player.setOnCompletionListener(playerCompletionListener);
            player.setOnErrorListener(playerErrorListener);

        }

        /*
         * (non-Javadoc)
         * 
         * @see com.talravio.android.dictionary.util.tts.ITextToSpeechDriver#shutdown()
         */
        @Override
        public void shutdown() {
            // The locale and play methods all use these two objects, so after this call
            // initialize() has to create them again before those methods are used.
            tts.shutdown();
            player.release();
            attachedToEngine=false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.talravio.android.dictionary.util.tts.ITextToSpeechDriver#isLocalTTSSupported()
         */
        @Override
        public boolean isLocalTTSSupported() {
            // Local TTS is only used from API level 15 on.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.talravio.android.dictionary.util.tts.ITextToSpeechDriver#isLocalEngineAvailable()
         */
        @Override
        public boolean isLocalEngineAvailable() {
            // True when at least one engine is installed, whether or not it supports the requested
            // locale or has finished initializing.
            List<TextToSpeech.EngineInfo> engines=tts.getEngines();
            boolean engineAvailable=!engines.isEmpty();
            Log.i(TAG,"Engine available? "+engineAvailable);
            Log.i(TAG,"Checking local TTS engines");
            for (TextToSpeech.EngineInfo engine: engines) {
                Log.i(TAG,"Engine found: "+engine.name);
            }
            return engineAvailable;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.talravio.android.dictionary.util.tts.ITextToSpeechDriver#setLocale(java.util.Locale)
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean setLocale(Locale locale) {
            Log.i(TAG,"Setting locale: "+locale.getLanguage());
            // Only LANG_AVAILABLE counts as success; results such as LANG_COUNTRY_AVAILABLE,
            // LANG_MISSING_DATA or LANG_NOT_SUPPORTED all yield false.
            int setLanguageResult=tts.setLanguage(locale);
            Log.i(TAG,"Is locale available? "+ (setLanguageResult==TextToSpeech.LANG_AVAILABLE));
            return setLanguageResult==TextToSpeech.LANG_AVAILABLE;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.talravio.android.dictionary.util.tts.ITextToSpeechDriver#getLocale()
         */
        @Override
        public Locale getLocale() {
            // Asks the engine each time instead of caching, so the result reflects whatever
            // setLocale() or the init callback last applied.
            return tts.getLanguage();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.talravio.android.dictionary.util.tts.ITextToSpeechDriver#play(com.talravio.android.dictionary.util.tts.TextToSpeechRequest)
         */
        @SuppressWarnings("deprecation")
        @Override
        public void play(TextToSpeechRequest request) {

            Log.i(TAG,"Playing using method: "+request.getMethod());

            // Online playback needs no local engine. For any other method the locale is set on
            // the shared engine first; a method other than LOCAL or ONLINE plays nothing.
            if (request.getMethod()==ITextToSpeechDriver.Method.ONLINE
                    || setLocale(new Locale(request.getLanguage()))) {

                if (request.getMethod()==ITextToSpeechDriver.Method.LOCAL) {
                    playUsingLocal(request);
                } else if (request.getMethod()==ITextToSpeechDriver.Method.ONLINE) {
                    playUsingOnline(request);
                }                
            } else {
                Log.i(TAG,"Locale "+request.getLanguage()+" is not available. Please install a local TTS engine for that locale.");
                Toast.makeText(getContext(), "Locale "+request.getLanguage()+" is not available. Please install a local TTS engine for that locale.", Toast.LENGTH_LONG).show();
            }
        }

        @SuppressWarnings("deprecation")
        private void playUsingLocal(TextToSpeechRequest request) {

            // Because the utterance id is the request text, the progress callbacks log which text
            // started, finished or failed.
            final HashMap<String,String> map=new HashMap<String,String>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, request.getText());

            // The preference holds a percentage: the default 100 gives a rate of 1.0, and 150
            // gives 1.5. A stored 0 would give a rate of 0, so it is raised to 0.01.
            double speed=PreferenceManager.getDefaultSharedPreferences(context).getInt("audio_speed", 100)*0.01;
            if (speed==0) speed=0.01;
            tts.setSpeechRate((float)speed);
            // QUEUE_FLUSH drops anything still being spoken, so a new request interrupts the
            // previous one.
            tts.speak(request.getText(), TextToSpeech.QUEUE_FLUSH, map);
        }

        @SuppressWarnings("deprecation")
        private void playUsingOnline(TextToSpeechRequest request) {

            // note client=t (lowercase t). 

            Map<String,String> headers=new HashMap<String,String>();
            // These headers only reach the server through the setDataSource overload that takes a
            // Map, used below.
            headers.put("Referer","http://translate.google.com/");
            headers.put("User-Agent","stagefright/1.2 (Linux;Android 5.0)");

            // The text is URI-encoded, so spaces and non-ASCII letters survive, while the language
            // is inserted as given; for example "guten Tag" with "de" yields q=guten%20Tag&tl=de.
            Uri playUri=Uri.parse(String.format("http://translate.google.com/translate_tts?q=%s&tl=%s&ie=UTF-8&client=t",
                    Uri.encode(request.getText()),request.getLanguage()));

            Log.i(TAG,"Contacting online TTS at: "+playUri);

            try {

                // reset() returns the player to the idle state, which setDataSource() requires,
                // whatever state it was in; any stream still playing from an earlier request stops
                // here.
                player.reset();

                // setDataSource with headers is public from API 14. On earlier levels it is looked
                // up by reflection, and a failure there is logged and plays nothing.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH )
                {
                    Log.i(TAG,String.format("API level is high enough [%d] to use setDataSource with headers",Build.VERSION.SDK_INT));
                    player.setDataSource(context, playUri, headers);
                } 
                else 
                {
                    Log.i(TAG,String.format("API level is %d, using reflection",Build.VERSION.SDK_INT));
                    try {                
                        java.lang.reflect.Method method=player.getClass().getMethod("setDataSource",new Class[]{Context.class,Uri.class,Map.class});
                        method.invoke(player, context, playUri, headers);
                    } catch (Exception e) {
                        Log.i(TAG,"MediaPlayer reflection failed to call setDataSource with headers");
                        return;
                    }
                }

                // prepareAsync() returns at once; playerPreparedListener starts the player when
                // the stream is ready. An IOException from setDataSource returns before that.
                player.prepareAsync();

            } catch (IOException e) {
                Log.e(TAG, "MediaPlayer setDataSource failed", e);
                return;
            } 
        }

        /**
         * Used by play() to show its Toast.
         */
        public Context getContext() {
            return context;
        }

        /**
         * Starts playback as soon as prepareAsync() has finished preparing the stream; nothing
         * else in this class starts the player.
         */
        private MediaPlayer.OnPreparedListener playerPreparedListener=new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }};

        private MediaPlayer.OnCompletionListener playerCompletionListener=new MediaPlayer.OnCompletionListener() {

            /* (non-Javadoc)
             * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
             */
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG,"Online TTS completed");
            }};

            private MediaPlayer.OnErrorListener playerErrorListener=new MediaPlayer.OnErrorListener() {

                /* (non-Javadoc)
                 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
                 */
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.i(TAG,"Online TTS failed");

                    // Returning false makes MediaPlayer go on to call the completion listener, so
                    // a failed stream is also logged as completed.
                    return false;
                }};           

}
