/*
 * Runs a list screen that downloads a JSON array of titles and stream URLs, lists them, and plays
 * the chosen one through a single MediaPlayer field. onCreate builds a first player from a bundled
 * raw track, loads banner and interstitial ads, and starts LoadAllShelas, whose parallel arrays
 * feed a CustomList adapter. A list tap calls playMyMusic with a new stream, the play button
 * switches between playMyMusic and stopMyMusic by playPause, and the seek buttons move the current
 * player by five seconds. When a stream ends, the completion listener advances currentIndex,
 * wrapping to the first item, and tries to show the interstitial. A ringing or active call pauses
 * playback through the phone-state listener.
 */
package com.garvofen.shela;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonData extends ListActivity {

    // Progress Dialog

    private ProgressDialog pDialog;

    CustomList adapter;
    /**
     * -1 means no list item has been chosen yet; playMyMusic treats it as a request for the first
     * item.
     */
    int currentIndex = -1;
    /**
     * Endpoint fetched by LoadAllShelas; it must return a JSON array of objects with shelaName and
     * shelaUrl keys.
     */
    String my_url ="https://data.example/app/shelaList.json";
    ListView list1;
    public static int oneTimeOnly = 0;
    ProgressBar myprog;
    AdRequest adRequest;
    TextView txt_help_play;
    private MediaPlayer mediaPlayer;
    /**
     * Only the entry at myPlace is used, to give mediaPlayer a value in onCreate before any stream
     * is chosen.
     */
    int[] myMusic={R.raw.falah1,R.raw.falah2,R.raw.falah3,R.raw.falah4,R.raw.falah5,R.raw.falah6,R.raw.falah7,R.raw.falah8,R.raw.falah9,R.raw.falah10,R.raw.falah11,R.raw.falah12,R.raw.falah13,R.raw.falah14,R.raw.falah15,R.raw.falah16,R.raw.falah17,R.raw.falah18,R.raw.falah19,R.raw.falah20};
    /**
     * Parallel arrays filled by LoadAllShelas, one slot per JSON element; null until that task
     * assigns them.
     */
    String [] shelaName;
    String [] shelaBy;
    String [] shelaUrl;

    int myPlace=0;
    /**
     * 0 means paused or not started, 1 means playing; the play button reads it to choose between
     * resuming and pausing.
     */
    int playPause=0;
    private Button playM ,next5M,backword5M;
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Milliseconds, the unit of MediaPlayer positions, so each seek button moves five seconds.
     */
    private int forwardTime = 5000;
    private int backwardTime = 5000;
    private TextView tx1,tx2;
    InterstitialAd mInterstitialAd;

    // pause the music when a call rings or is active
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook both pause through stopMyMusic, which keeps the position so the
            // play button resumes from it.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                stopMyMusic();
            } else if (state != TelephonyManager.CALL_STATE_IDLE && state == TelephonyManager.CALL_STATE_OFFHOOK) {
                stopMyMusic();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listmy);
        MyApplication.getInstance().trackScreenView(" شيلات سالم");

        // Action bar
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>"
                + getString(R.string.app_name) + "</font>"));

        txt_help_play=findViewById(R.id.txt_help_play);
        // player controls
        playM = findViewById(R.id.btnPlay);
        next5M = findViewById(R.id.btnNext5);
        backword5M = findViewById(R.id.btnBackword);
        tx1 = findViewById(R.id.textView2);
        tx2 = findViewById(R.id.textView3);
        // Gives stopMyMusic, the seek buttons and onBackPressed a player to act on before any list
        // item is tapped.
        mediaPlayer = MediaPlayer.create(this, myMusic[myPlace]);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // The same request object is used for both the interstitial and the banner.
        adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

        AdView mAdView = findViewById(R.id.adView);

        mAdView.loadAd(adRequest);
        // loading list here
        new LoadAllShelas().execute();

        list1 = getListView();
        // phone call
        TelephonyManager mgr =(TelephonyManager)getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // The listener registered here is removed in onDestroy with LISTEN_NONE.
        if(mgr != null)
            mgr.listen(phoneStateListener ,PhoneStateListener.LISTEN_CALL_STATE);

        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                displayDialogAndButton();
                playMyMusic(position,true);
                // currentIndex is set after playback starts; the completion listener reads it only
                // when this stream ends.
                currentIndex=position;
            }
        });
        playM.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (playPause == 0) {

                    try {
                        // With no item chosen yet, currentIndex is -1, so this starts the first
                        // item as a new stream instead of resuming.
                        playMyMusic(currentIndex,false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (playPause == 1) {
                    stopMyMusic();

                }
            }
        });
        next5M.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                next5Secound();
            }
        });
        backword5M.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                backword5Secound();
            }
        });

    }



private void displayDialogAndButton() {
}
    /**
     * Shows the interstitial only if its load has finished; otherwise this call does nothing.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    /**
     * The field still holds the released player afterward, so playMyMusic assigns a new one right
     * after calling this.
     */
    private void killMediaPlayer() {
        if(mediaPlayer!=null) {
            try {
                mediaPlayer.release();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the call-state registration from onCreate so the listener is no longer called
        // after the activity ends.
        TelephonyManager mgr =(TelephonyManager)getSystemService(android.content.Context.TELEPHONY_SERVICE);
        if(mgr != null)
            mgr.listen(phoneStateListener ,PhoneStateListener.LISTEN_NONE);
        // Relies on LoadAllShelas having already created the dialog, since onPreExecute assigns
        // pDialog.
        pDialog.dismiss();
        killMediaPlayer();
    }

    /**
     * newStream true (list tap or auto-advance) rebuilds the player for shelaUrl[index]; false
     * with a selected index only resumes the existing player.
     */
    public void playMyMusic(int index ,Boolean newStream){
        // The help text is hidden on every play, both for a new stream and for a resume.
        txt_help_play.setVisibility(View.GONE);
        if((newStream==true)||(index==-1)) {
            // With no list loaded there is nothing to play, and the current player stays.
            if(shelaUrl==null||shelaUrl.length==0) return;
            killMediaPlayer();
            String url="";
            // Example: a play button press before any list tap arrives with index -1 and plays
            // shelaUrl[0], setting currentIndex to 0 for the completion listener.
            if(index==-1){
                index=0;
                currentIndex=0;

            }
            // Shows the play icon while the new stream is prepared; the icon switches to pause
            // once start() runs below.
            playM.setBackgroundResource(R.mipmap.playicon);
            try {
               url = shelaUrl[index];
               // Start streaming
                mediaPlayer = new MediaPlayer(); // initialize it here
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);

                // prepare() is synchronous, so this method returns only after buffering finishes
                // or fails; on IOException it logs and returns before start(), with the old player
                // already released.
                mediaPlayer.prepare(); // might take long! (for buffering, etc)

            } catch (IOException e) {

                Log.v("AUDIOHTTPPLAYER", e.getMessage());
                return;
            }

            // Registered after the synchronous prepare() above, so the start() at the end of this
            // method is what begins playback of the new stream.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    playM.setBackgroundResource(R.mipmap.pauseicon);
                    playPause = 1;
                }
            });


            // Each rebuilt player gets its own listener, so playback keeps advancing through the
            // list until paused.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // play the next one, wrapping around to the first
                    if(currentIndex<(shelaName.length-1)){
                        // Example: with 3 items, indices 0 and 1 advance to the next item, and
                        // index 2 falls to the else branch and wraps to 0.
                        currentIndex++;
                        try {
                            playMyMusic(currentIndex,true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        currentIndex=0;
                        try {
                            playMyMusic(currentIndex,true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Shows the ad now if loaded; the listener below shows it later if a load
                    // completes afterward.
                    displayInterstitial();
                    mInterstitialAd.setAdListener(new AdListener(){@Override
                    public void onAdLoaded() {
                        displayInterstitial();}});
                }
            });
        }
        // Reached on both paths: after a rebuild this starts the prepared stream, otherwise it
        // resumes the paused one.
        playM.setBackgroundResource (R.mipmap.pauseicon);
        // When newStream is false and an item is selected, this is the only step, so it resumes
        // from the paused position.
        mediaPlayer.start();
        playPause=1;

    }

    public void stopMyMusic(){
        // pause() keeps the current position, which the play button's resume path relies on.
        mediaPlayer.pause();
        playM.setBackgroundResource (R.mipmap.playicon);
        playPause=0;
    }


    public void onPrepared(MediaPlayer player) {

    }
    public void next5Secound(){
        // Example: at 10000 ms of a 12000 ms track, 15000 exceeds the duration, so no seek
        // happens; at 5000 ms it seeks to 10000.
        startTime = mediaPlayer.getCurrentPosition();
        finalTime = mediaPlayer.getDuration();
        if ((startTime+forwardTime)<=finalTime){
            startTime = startTime + forwardTime;
            mediaPlayer.seekTo((int)startTime);

        }
    }
    public void backword5Secound(){
        startTime = mediaPlayer.getCurrentPosition();
        // Example: at 3000 ms the result -2000 is not above 0, so nothing happens; exactly 5000 ms
        // also gives 0 and is skipped.
        if((startTime-backwardTime)>0){
            startTime = startTime - backwardTime;
            mediaPlayer.seekTo((int)startTime);

        }
    }
    @Override
    public void onBackPressed() {
        // Stops the player before finishing; onDestroy then releases it.
        mediaPlayer.stop();
        finish();
    }
   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
     getMenuInflater().inflate(R.menu.menu_main, menu);
      return true;
     }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_settings:
            {
                // Pauses before opening About so the stream does not keep playing behind the new
                // screen.
                stopMyMusic();
                Intent i = new Intent(this, About.class);
                startActivity(i);
                stopMyMusic();
                return(true);
            }

        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Background Async Task to load all shelas by making HTTP Request
     * */

    class LoadAllShelas extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread here so that onPostExecute can dismiss it once loading
            // ends.
            pDialog = new ProgressDialog(JsonData.this);
            pDialog.setIndeterminate(false);
            // The user cannot dismiss it; it stays until onPostExecute dismisses it after the
            // download.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting all shelas from the JSON URL
         * */
        protected String doInBackground(String... args) {
            ServiceHandler sh = new ServiceHandler();

            // 1 = GET request
            String json_shelas =  sh.makeServiceCall(my_url, 1);

            // A null response leaves the arrays null; then no adapter is built and the list stays
            // empty.
            if (json_shelas != null)
            {
                try
                {
                    // The response must be a top-level array; any other shape throws JSONException
                    // here and leaves the arrays null.
                    JSONArray aName = new JSONArray(json_shelas);
                    shelaName = new String[aName.length()];
                    shelaBy = new String[aName.length()];
                    shelaUrl = new String[aName.length()];
                    // All three arrays share the length of the JSON array, so one index picks the
                    // matching name, by-line and URL.
                    for (int i=0 ;i<aName.length();i++){
                      JSONObject oneObject = aName.getJSONObject(i);
                      shelaName[i]= oneObject.getString("shelaName");
                      // The JSON has no by-line field read here, so each row shows an empty second
                      // line.
                      shelaBy[i]="";
                      shelaUrl[i]= oneObject.getString("shelaUrl");

                    }

                } catch (JSONException jsonException)
                {
                    // If an element fails part way, the arrays stay allocated with null slots from
                    // that element on, and the adapter below is still built.
                    jsonException.printStackTrace();
                }
            }

            // Passing values to CustomList

            if (shelaName != null)
                adapter = new CustomList(JsonData.this,shelaName,shelaBy);
            // The result is unused; onPostExecute reads the adapter field instead.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all shelas
            pDialog.dismiss();
            // updating UI
            runOnUiThread(new Runnable() {
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */

                    list1 = findViewById(android.R.id.list);
                    // A null adapter, left when the download or array parse failed, leaves the
                    // list empty.
                    list1.setAdapter(adapter);

                }
            });

        }
    }
}
